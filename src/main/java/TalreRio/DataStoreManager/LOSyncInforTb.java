/*
 * Keeps per-file sync records keyed by a string id, in insertion order, so the iterator from
 * getIterator walks entries in the order they were first added. Re-adding an existing id replaces
 * its record but keeps its original position. The main method is a small demo: it stores two
 * records, prints each id with its chunk count, then prints the elapsed nanoseconds.
 */
package TalreRio.DataStoreManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 该结构对所有的文件对象进行统一管理
 */
public class LOSyncInforTb {
    private Map<String, LoEntry> map = new LinkedHashMap<String, LoEntry>();

    public Map<String, LoEntry> getMap() {
        return map;
    }

    public void setMap(Map<String, LoEntry> map) {
        this.map = map;
    }

    /**
     * 新增文件信息
     * 
     * @param luid
     */
    public void addFileInfo(String luid) {
        // Replaces any record already stored under luid with a fresh LoEntry whose counters are
        // zero and whose lists are null.
        map.put(luid, new LoEntry());
    }

    /**
     * 新增文件信息
     * 
     * @param luid
     * @param loEntry
     */
    public void addFileInfo(String luid, LoEntry loEntry) {
        map.put(luid, loEntry);
    }

    /**
     * 获取文件信息
     * @param luid
     * @return
     */
    public LoEntry getFileInfo(String luid) {
        return map.get(luid);
    }

    /**
     * 对应 delete
     * 
     * @param luid
     */
    public void reMoveInfo(String luid) {
        map.remove(luid);
    }

    /**
     * 迭代器接口，用于统一管理信息
     * 
     * @return
     */
    public Iterator getIterator() {
        // Each element is a Map.Entry from id to LoEntry; removing through this iterator also
        // removes the entry from the table.
        return map.entrySet().iterator();
    }

    public static void main(String[] args) {
        LOSyncInforTb te = new LOSyncInforTb();

        LoEntry loEntry1 = new LoEntry();
        LoEntry loEntry2 = new LoEntry();
        loEntry1.setChunkNum(100);
        loEntry2.setChunkNum(300);

        te.addFileInfo("100", loEntry1);
        te.addFileInfo("300", loEntry2);

        Iterator it = te.getIterator();
        long start = System.nanoTime();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            LoEntry syncTabel = (LoEntry) entry.getValue();
            String luid = (String) entry.getKey();
            System.out.println(luid + ":" + syncTabel.getChunkNum());
        }
        System.out.println("time:  " + (System.nanoTime() - start));

    }
}
