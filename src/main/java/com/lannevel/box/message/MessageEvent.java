package com.lannevel.box.message;

/**
 * An event posted on the message bus; subscribers tell events apart by their code.
 */
public class MessageEvent {

    private final int code;

    public MessageEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
