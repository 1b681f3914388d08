/*
 * Holds the sync state of one file: its digest, remote id, chunk count and size, per-chunk
 * checksums and the list of chunk numbers still to transfer. delte removes finished chunk numbers
 * from increment, and moveNext with incrementNext walks a cursor. isFinish compares the success
 * counter against increment's current size.
 */
package TalreRio.DataStoreManager;

import java.util.ArrayList;
import java.util.Iterator;

public class LoEntry {
    protected byte[] md5 = null;
    protected byte[] guid = null;
    protected int syncType;
    protected int chunkNum;// block 块数
    protected int chunkSize;// block 块大小
    protected int succeedChunkNum = 0;
    protected byte isExist;// 目标段文件是否存在标示 用于直接向上同步
    protected byte CanDeltaSync;// 是否可以用差异同步 至少存在一个不同就为0，表示必须全部传输
    protected ArrayList<byte[]> chunkSumList = null; // 各chunk的校验组
    /**
     * May be null; delte and isFinish treat null the same as empty, meaning nothing is left to
     * transfer.
     */
    protected ArrayList<Integer> increment; // 文件centerURI端的差异序号数组
    /**
     * Advanced only by moveNext; nothing here bounds it against the size of increment.
     */
    protected int incrementNext;// 当前要查询的chunk号码


    public void moveNext() {
        incrementNext++;
    }

    public int incrementNext() {
        return incrementNext;
    }

    /**
     * 对应improve 文件同步 删除chunk的时候需要使用 主动传输模式下，消息传递后需要顺序读取文件块，对已经使用的进行删除
     * 
     * @param i
     */
    public boolean delte(int i) {
        // Removes every occurrence of i, not just the first, and reports whether the list is now
        // empty; a null or empty list counts as done. Example: [3, 5, 3] with i = 3 leaves [5] and
        // returns false.
        if (increment == null || increment.isEmpty()) {
            return true;
        }
        Iterator<Integer> it = increment.iterator();
        while (it.hasNext()) {
            // it.next() is unboxed here, so the match is numeric and not by reference.
            if (it.next() == i) {
                it.remove();
            }
        }
        return increment.isEmpty();
    }

    public int getSyncType() {
        return syncType;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }

    public byte[] getMd5() {
        return md5;
    }

    public void setMd5(byte[] md5) {
        this.md5 = md5;
    }

    // 云端id
    public byte[] getGuid() {
        return guid;
    }

    public void setGuid(byte[] guid) {
        this.guid = guid;
    }

    public int getChunkNum() {
        return chunkNum;
    }

    public void setChunkNum(int chunkNum) {
        this.chunkNum = chunkNum;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public ArrayList<byte[]> getChunkSumList() {
        return chunkSumList;
    }

    public void setChunkSumList(ArrayList<byte[]> chunkSumList) {
        this.chunkSumList = chunkSumList;
    }

    public ArrayList<Integer> getIncrement() {
        return increment;
    }

    public void setIncrement(ArrayList<Integer> increment) {
        this.increment = increment;
    }

    public byte getIsExist() {
        return isExist;
    }

    public void setIsExist(byte isExist) {
        this.isExist = isExist;
    }

    public byte getCanDeltaSync() {
        return CanDeltaSync;
    }

    public void setCanDeltaSync(byte canDeltaSync) {
        CanDeltaSync = canDeltaSync;
    }

    public void succeedChunkNumAdd(int sum) {
        succeedChunkNum += sum;
    }

    public boolean isFinish() {
        // succeedChunkNum is compared with the list's size at call time, so numbers removed
        // through delte shrink the target. Example: 2 successes with increment [4, 9] gives true.
        return (increment == null || increment.isEmpty() || (succeedChunkNum == increment.size()));
    }

}
