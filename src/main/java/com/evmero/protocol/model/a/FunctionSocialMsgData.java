/*
 * Records one EFunctionStatus value per notification source as a plain bean, with a matching
 * getter and setter for each field. Nothing ties the fields together. Every value starts as null
 * and stays null until its setter runs. A consumer reading a source the report never filled
 * therefore gets null rather than a status, and must handle that case itself.
 */
package com.evmero.protocol.model.a;

import com.evmero.protocol.model.enums.EFunctionStatus;

/**
 * Per message source, whether the watch supports its notifications and whether they are on.
 */
public class FunctionSocialMsgData {

    /**
     * All sixteen fields, phone through other, follow the same pattern: null at first, stored by
     * reference through the setter, and returned unchanged by the getter.
     */
    private EFunctionStatus phone;

    private EFunctionStatus msg;

    private EFunctionStatus wechat;

    private EFunctionStatus qq;

    private EFunctionStatus sina;

    private EFunctionStatus facebook;

    private EFunctionStatus twitter;

    private EFunctionStatus flickr;

    private EFunctionStatus linkin;

    private EFunctionStatus whats;

    private EFunctionStatus line;

    private EFunctionStatus instagram;

    private EFunctionStatus snapchat;

    private EFunctionStatus skype;

    private EFunctionStatus gmail;

    /**
     * Setting other does not change any named field, and no method here derives it from them or
     * them from it.
     */
    private EFunctionStatus other;

    public EFunctionStatus getPhone() {
        return phone;
    }

    /**
     * Setters store the value with no checks. Passing null returns a source to its initial unset
     * state, and the getter then yields null again.
     */
    public void setPhone(EFunctionStatus phone) {
        this.phone = phone;
    }

    public EFunctionStatus getMsg() {
        return msg;
    }

    public void setMsg(EFunctionStatus msg) {
        this.msg = msg;
    }

    public EFunctionStatus getWechat() {
        return wechat;
    }

    public void setWechat(EFunctionStatus wechat) {
        this.wechat = wechat;
    }

    public EFunctionStatus getQq() {
        return qq;
    }

    public void setQq(EFunctionStatus qq) {
        this.qq = qq;
    }

    public EFunctionStatus getSina() {
        return sina;
    }

    public void setSina(EFunctionStatus sina) {
        this.sina = sina;
    }

    public EFunctionStatus getFacebook() {
        return facebook;
    }

    public void setFacebook(EFunctionStatus facebook) {
        this.facebook = facebook;
    }

    public EFunctionStatus getTwitter() {
        return twitter;
    }

    public void setTwitter(EFunctionStatus twitter) {
        this.twitter = twitter;
    }

    public EFunctionStatus getFlickr() {
        return flickr;
    }

    public void setFlickr(EFunctionStatus flickr) {
        this.flickr = flickr;
    }

    public EFunctionStatus getLinkin() {
        return linkin;
    }

    public void setLinkin(EFunctionStatus linkin) {
        this.linkin = linkin;
    }

    public EFunctionStatus getWhats() {
        return whats;
    }

    public void setWhats(EFunctionStatus whats) {
        this.whats = whats;
    }

    public EFunctionStatus getLine() {
        return line;
    }

    public void setLine(EFunctionStatus line) {
        this.line = line;
    }

    public EFunctionStatus getInstagram() {
        return instagram;
    }

    public void setInstagram(EFunctionStatus instagram) {
        this.instagram = instagram;
    }

    public EFunctionStatus getSnapchat() {
        return snapchat;
    }

    public void setSnapchat(EFunctionStatus snapchat) {
        this.snapchat = snapchat;
    }

    public EFunctionStatus getSkype() {
        return skype;
    }

    public void setSkype(EFunctionStatus skype) {
        this.skype = skype;
    }

    public EFunctionStatus getGmail() {
        return gmail;
    }

    public void setGmail(EFunctionStatus gmail) {
        this.gmail = gmail;
    }

    public EFunctionStatus getOther() {
        return other;
    }

    public void setOther(EFunctionStatus other) {
        this.other = other;
    }

    @Override
    public String toString() {
        // Prints under the label SocialMsgSupport, not the class name. It lists all sixteen fields
        // in declaration order and shows null for any source never set.
        return "SocialMsgSupport{" +
                "phone=" + phone +
                ", msg=" + msg +
                ", wechat=" + wechat +
                ", qq=" + qq +
                ", sina=" + sina +
                ", facebook=" + facebook +
                ", twitter=" + twitter +
                ", flickr=" + flickr +
                ", linkin=" + linkin +
                ", whats=" + whats +
                ", line=" + line +
                ", instagram=" + instagram +
                ", snapchat=" + snapchat +
                ", skype=" + skype +
                ", gmail=" + gmail +
                ", other=" + other +
                '}';
    }
}
