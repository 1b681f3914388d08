package TalreRio.SyncCore.SyncStatusManager;

/**
 * The server's answer to one uploaded item: the command it answered (0 all, 1 add, 2 delete,
 * 3 replace, -1 unknown), the item's local key, and whether the whole item has arrived.
 */
public class SyncResState {

	private byte cmdType = -1;
	private String sourceRef;
	private boolean finish;

	public byte getCmdType() {
		return cmdType;
	}

	public void setCmdType(byte cmdType) {
		this.cmdType = cmdType;
	}

	public String getSourceRef() {
		return sourceRef;
	}

	public void setSourceRef(String sourceRef) {
		this.sourceRef = sourceRef;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}
}
