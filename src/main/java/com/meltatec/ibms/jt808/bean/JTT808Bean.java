package com.meltatec.ibms.jt808.bean;

/**
 * One JT/T 808 message from the platform, as JTT808Coding.resolve808 reads it: the header fields,
 * and for the general reply (0x8001) and the register reply (0x8100) their result fields.
 */
public class JTT808Bean {

    private int msgId;
    private int msgBodyAttributes;
    private int msgFlowNumber;
    private int replyResult;
    private int returnMsgId;
    private byte[] authenticationCode;

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getMsgBodyAttributes() {
        return msgBodyAttributes;
    }

    public void setMsgBodyAttributes(int msgBodyAttributes) {
        this.msgBodyAttributes = msgBodyAttributes;
    }

    public int getMsgFlowNumber() {
        return msgFlowNumber;
    }

    public void setMsgFlowNumber(int msgFlowNumber) {
        this.msgFlowNumber = msgFlowNumber;
    }

    /**
     * 0 = success; -1 while the message carries no result.
     */
    public int getReplyResult() {
        return replyResult;
    }

    public void setReplyResult(int replyResult) {
        this.replyResult = replyResult;
    }

    public int getReturnMsgId() {
        return returnMsgId;
    }

    public void setReturnMsgId(int returnMsgId) {
        this.returnMsgId = returnMsgId;
    }

    public byte[] getAuthenticationCode() {
        return authenticationCode;
    }

    public void setAuthenticationCode(byte[] authenticationCode) {
        this.authenticationCode = authenticationCode;
    }
}
