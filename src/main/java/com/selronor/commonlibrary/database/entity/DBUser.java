/*
 * Holds one user row of the app's database, with a getter and setter for each column that UserDao
 * reads and writes.
 */
package com.selronor.commonlibrary.database.entity;

/**
 * The logged-in user as the app stores it in its database; the id is the server's user id.
 */
public class DBUser {
    /**
     * The id is a Long rather than a long, so null can mean not yet stored. UserDao.save inserts
     * in that case, and insertOrReplace fills the id in.
     */
    private Long id;
    private String phone;
    private String nickName;
    private String pic;
    private String age;
    private String gender;
    /**
     * A primitive, so a user built without a balance has 0.0.
     */
    private double balance;
    /**
     * The pay password is stored as given. EncryptUtils offers a SHA-256 digest of such secrets.
     */
    private String payPassword;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }
}
