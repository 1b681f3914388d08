/*
 * Abstract holder for device and connection settings: device id and type, message and free-space
 * limits, user credentials and the server address. The full constructor routes the address through
 * setTargetURI, which resolves the host part to a numeric address. That call can throw
 * UnknownHostException, so construction fails when the host cannot be resolved.
 */
package TalreRio.SyncConfig;

import TalreRio.Util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

public abstract class SysConfig {

    /**
     * Kept as given only when the no-argument constructor runs, because setTargetURI never
     * processes this value.
     */
    private String targetURI = "203.0.113.10:8080";
    private String devID;
    private int maxMsgSize;
    private long maxFreeSize;
    private String userName;
    private String password;
    private String devType;

    public SysConfig() {

    }

    public SysConfig(String devID, int maxMsgSize, long maxFreeSize, String userName,
            String password, String targetURI, String devType) throws UnknownHostException {
        this.devID = devID;
        this.maxMsgSize = maxMsgSize;
        this.maxFreeSize = maxFreeSize;
        this.userName = userName;
        this.password = password;
        this.setTargetURI(targetURI);
        this.devType = devType;

    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getDevID() {
        return devID;
    }

    public void setMaxMsgSize(int maxMsgSize) {
        this.maxMsgSize = maxMsgSize;
    }

    public int getMaxMsgSize() {
        return maxMsgSize;
    }

    public void setMaxFreeSize(long maxFreeSize) {
        this.maxFreeSize = maxFreeSize;
    }

    public long getMaxFreeSize() {
        return maxFreeSize;
    }

    public void setTargetURI(String targetURI) throws UnknownHostException {
        // Needs host:port. With no colon, the raw string is stored before the throw, so
        // getTargetURI afterwards returns the unparsed value.
        String[] urlStrings = targetURI.split(":");
        if (urlStrings == null || urlStrings.length <= 1) {
            this.targetURI = targetURI;
            throw new UnknownHostException("URI:"+targetURI+" parse error");
        }
        // Takes the first address the resolver returns; a name that does not resolve makes
        // getAllByName throw UnknownHostException.
        urlStrings[0] = InetAddress.getAllByName(urlStrings[0])[0].getHostAddress();

        // Only the first two parts survive, so any text after a second colon is dropped.
        this.targetURI = urlStrings[0] + ":" + urlStrings[1];

        Log.debug("targetURI:" + this.targetURI);

    }

    public String getTargetURI() {
        return targetURI;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getDevType() {
        return devType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

}
