/*
 * Checked exception carrying a numeric status and a description. getMessage returns toString, so
 * status 500 with desc "timeout" reads TaskException{status_code=500, desc='timeout'}.
 */
package com.selronor.component.bean;

public class TaskException extends Exception {

    private static final long serialVersionUID = 9106188399276740144L;
    public int status;
    public String desc;

    public TaskException(int status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    @Override
    public String getMessage() {
        return this.toString();
    }

    @Override
    public String toString() {
        return "TaskException{" +
                "status_code=" + status +
                ", desc='" + desc + '\'' +
                '}';
    }

}
