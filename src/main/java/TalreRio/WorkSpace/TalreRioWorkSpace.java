package TalreRio.WorkSpace;

/**
 * A lazily created single instance holding a send buffer and a receive buffer.
 */
public class TalreRioWorkSpace {
    private byte[] sendWorkSpace;
    private byte[] rcvWorkSpace;
    private static TalreRioWorkSpace fzWs;

    private TalreRioWorkSpace() {

    }

    public static TalreRioWorkSpace getInst() {
        if (fzWs == null) {
            fzWs = new TalreRioWorkSpace();
        }
        return fzWs;
    }

    /**
     * Each buffer is allocated only once. Later calls ignore maxAvailMem and return the existing
     * send buffer's size.
     */
    public int initTalreRioWorkSpace(int maxAvailMem) {
        if (sendWorkSpace == null) {
        	this.sendWorkSpace = new byte[maxAvailMem];
        }
        if (rcvWorkSpace == null) {
        	this.rcvWorkSpace = new byte[maxAvailMem];
        }
        return sendWorkSpace.length;
    }

	public byte[] getSendWorkSpace() {
		return sendWorkSpace;
	}

	public byte[] getRcvWorkSpace() {
		return rcvWorkSpace;
	}


}
