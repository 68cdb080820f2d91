package com.selronor.passenger.share;

/**
 * A share that a channel refused before it started; the codes are those of {@link ShareResult}.
 */
public class ShareError extends ShareResult {

    public ShareError(int code) {
        super(code);
    }
}
