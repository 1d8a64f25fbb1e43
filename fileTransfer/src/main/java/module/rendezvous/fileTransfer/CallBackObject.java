/*
 * Holds one transfer's state (the two cookies, the buddy nickname and the file TLV), set together
 * by setValues and read directly as package fields.
 */
package module.rendezvous.fileTransfer;

class CallBackObject {
    byte[] cookie;      //snac cookie
    byte[] rCookie;     //rendezvous cookie
    String nickname;
    FtTLV ftTLV;

    public void setValues(byte[] cookie, byte[] rCookie, String nickname, FtTLV ftTLV) {
        this.cookie = cookie;
        this.rCookie = rCookie;
        this.nickname = nickname;
        this.ftTLV = ftTLV;
    }
}
