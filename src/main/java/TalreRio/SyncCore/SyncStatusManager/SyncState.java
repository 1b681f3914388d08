package TalreRio.SyncCore.SyncStatusManager;

/**
 * The client's answer to one downloaded item: the server key, the new local key of an add, and
 * the chunk received.
 */
public class SyncState {

	private String sourceRef;
	private String targetRef;
	private int chunkSeq;

	public String getSourceRef() {
		return sourceRef;
	}

	public void setSourceRef(String sourceRef) {
		this.sourceRef = sourceRef;
	}

	public String getTargetRef() {
		return targetRef;
	}

	public void setTargetRef(String targetRef) {
		this.targetRef = targetRef;
	}

	public int getChunkSeq() {
		return chunkSeq;
	}

	public void setChunkSeq(int chunkSeq) {
		this.chunkSeq = chunkSeq;
	}
}
