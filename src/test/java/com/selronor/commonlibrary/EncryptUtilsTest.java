/*
 * Checks that EncryptUtils.encrypt is deterministic, gives different results for passwords that
 * differ in one digit, and does not return its input unchanged.
 */
package com.selronor.commonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EncryptUtilsTest {

    @Test
    public void equalPasswordsEncryptEquallyAndDifferentOnesDiffer() {
        assertEquals(EncryptUtils.encrypt("123456"), EncryptUtils.encrypt("123456"));
        assertNotEquals(EncryptUtils.encrypt("123456"), EncryptUtils.encrypt("123457"));
        assertNotEquals("123456", EncryptUtils.encrypt("123456"));
    }
}
