/*
 * Keeps a directory tree under a root path in step with a sync engine, using a snapshot database
 * of per-file fingerprints and states. getSyncItems walks the tree and fills the engine's all,
 * add, replace and delete lists with keys relative to the root. The engine then reads content in
 * chunks through the key-based getters, which turn each relative key back into an absolute path.
 * On the way back, processSyncState records what was sent, processSyncItem writes received chunks
 * into a temp file, and fileProcess renames that file into place. breakpointDetectProcess uses the
 * temp file's record to pick a resume chunk, while subclasses supply the root, walk, sort order
 * and database.
 */
package com.telvatix.syncsource;

import TalreRio.DataStoreManager.KeyValuePair;
import TalreRio.Exception.TalreRioException;
import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncCore.SyncManager.SyncListener;
import TalreRio.SyncCore.SyncManager.SyncSource.SyncSourceLO;
import TalreRio.SyncCore.SyncStatusManager.SyncItem;
import TalreRio.SyncCore.SyncStatusManager.SyncResState;
import TalreRio.Util.Log;
import TalreRio.Util.StringUtil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.telvatix.file.FileIO;
import com.telvatix.preferences.SyncPreferences;
import com.telvatix.util.SnapshotDAO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class FileSyncSource extends SyncSourceLO {
    /**
     * Absolute paths that the snapshot records but that are no longer on disk; built by
     * getDeleteList on the first incremental getSyncItems call.
     */
    private ArrayList<String> deleteList;
    /**
     * Absolute paths from the subclass walk of the root, cached after the first walk and reused by
     * both full and incremental calls.
     */
    private ArrayList<String> allList;
    /**
     * Path and fingerprint pairs; once transList has run, their keys are relative to the root,
     * which is the form findFigurePrint later matches against.
     */
    private ArrayList<KeyValuePair> addKVList;
    private ArrayList<KeyValuePair> updateKVList;
    private ArrayList<KeyValuePair> allKVList;
    private String rootpath;
    private boolean bstopSync = false;

    private Context cxt;

    private FileIO fileIO;
    private SnapshotDAO hashDAO;

    protected static final int PHOTOTYPE = 1;
    protected static final int DOCUMENTTYPE = 2;

    protected abstract SnapshotDAO initDAO(Context ct);

    protected int fileType;

    /**
     * Together these make processSyncItem touch the database only on the first chunk of each path;
     * a new path resets the flag.
     */
    private String lastPath = "";
    private boolean writenCurrentPathDB = false;

    public abstract void sort(List<KeyValuePair> fileList);

    public abstract void getAll(ArrayList<String> list, File f);

    public abstract String getRootpath();

    public FileSyncSource(SourceConfig sourceConfig, SyncListener syncListener, Context cxt) {
        super(sourceConfig, syncListener);
        this.cxt = cxt;
        fileIO = new FileIO();
        hashDAO = initDAO(cxt);
        this.rootpath = getRootpath();
        SyncPreferences.load(cxt);
    }

    /**
     * Records each sent item in the snapshot database and returns the sum of the non -1 results.
     * Add and update items take their fingerprint from the list built for that direction.
     * Full-sync items take it from allKVList and are inserted or updated depending on whether a
     * record exists. A finished item is stored as SYNC_DONE, an unfinished one as UPLOAD so it
     * stays pending.
     */
    public int processSyncState(List<SyncResState> stateList) throws TalreRioException {
        int res = 0, result = 0;
        String localpath;
        for (SyncResState state : stateList) {
            localpath = transPath(state.getSourceRef());
            // command types: 2 delete, 1 add, 3 update, 0 full sync
            if (state.getCmdType() == 2) {
                res = hashDAO.delete(localpath);
            } else if (state.getCmdType() == 1) {
                res = (int) hashDAO.insert(localpath,
                        findFigurePrint(state.getSourceRef(), addKVList),
                        (state.isFinish() ? SnapshotDAO.SYNC_DONE : SnapshotDAO.UPLOAD), SnapshotDAO.ALIVE);
            } else if (state.getCmdType() == 3) {
                res = hashDAO.update(localpath,
                        findFigurePrint(state.getSourceRef(), updateKVList),
                        (state.isFinish() ? SnapshotDAO.SYNC_DONE : SnapshotDAO.UPLOAD), SnapshotDAO.ALIVE);
            } else if (state.getCmdType() == 0) {
                if (hashDAO.exist(localpath)) {
                    res = hashDAO.update(localpath,
                            findFigurePrint(state.getSourceRef(), allKVList),
                            (state.isFinish() ? SnapshotDAO.SYNC_DONE : SnapshotDAO.UPLOAD), SnapshotDAO.ALIVE);
                } else {
                    res = (int) hashDAO
                            .insert(localpath,
                                    findFigurePrint(state.getSourceRef(), allKVList),
                                    (state.isFinish() ? SnapshotDAO.SYNC_DONE : SnapshotDAO.UPLOAD), SnapshotDAO.ALIVE);
                }

            }
            // -1 is treated as a failed database call and left out of the count.
            if (res != -1) {
                result += res;
            }
        }
        return result;
    }

    /**
     * Handles one received item, returning false for an empty key or for a path that resolves
     * outside the root.
     */
    public boolean processSyncItem(SyncItem item) {
        if (StringUtil.isNullOrEmpty(item.getLocalKey())) {
            return false;
        }
        String localpath = item.getLocalKey();
        String pathnameSrc0 = transPath(localpath);
        // The relative key is appended to the root by plain concatenation, so a key containing ..
        // could resolve elsewhere; the canonical check rejects that.
        if (!isUnderRoot(pathnameSrc0)) {
            return false;
        }
        String pathnameSrc = pathnameSrc0;
        // Operation type 2 deletes the path and drops the snapshot record of each path
        // FileIO.deleteFiles reports as removed. For photos the matching MediaStore row is deleted
        // too, so the gallery stops listing the file. Nothing removed returns false.
        if (item.getOperType() == 2) {
            ArrayList<String> dels = FileIO.deleteFiles(pathnameSrc);
            if (dels.size() > 0) {
                for (String del : dels) {
                    hashDAO.delete(del);
                    if (fileType == PHOTOTYPE) {
                        cxt.getContentResolver()
                                .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Images.Media.DATA + " = ?", new String[] {
                                            del
                                        });
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        // Chunks of one file arrive as consecutive items with the same key.
        if (!pathnameSrc.equals(lastPath)) {
            writenCurrentPathDB = false;
            lastPath = pathnameSrc;
        }
        int result = 0;
        // Directories are only created. Files are written at item.getFileOff() under the temp
        // name, leaving the final name untouched until fileProcess renames it.
        if (FileIO.isDirectory(pathnameSrc)) {
            if (!FileIO.exist(pathnameSrc)) {
                FileIO.createDir(pathnameSrc);
                result = 1;
            }
        } else {
            pathnameSrc = FileIO.appendTemp(pathnameSrc);
            result = (int) FileIO.writeFile(pathnameSrc, item.getContent().getpPointer(), item
                    .getContent().getDataOff(), item.getContent().getDataLen(), item.getSize(), item
                    .getFileOff());
        }
        // On the first chunk the temp path is recorded as DOWNLOAD, which is the state
        // breakpointDetectProcess looks for, and any record under the final path is removed.
        if (result > -1) {
            // record the partially received file once per path so it can be resumed
            if (!writenCurrentPathDB) {
                if (!hashDAO.exist(pathnameSrc)) {
                    hashDAO.insert(pathnameSrc, "", SnapshotDAO.DOWNLOAD, SnapshotDAO.ALIVE);
                }
                if (hashDAO.exist(pathnameSrc0)) {
                    hashDAO.delete(pathnameSrc0);
                }
                writenCurrentPathDB = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Strips the root prefix from each key in place and appends the same pair objects to the
     * engine list. For example, root /sdcard/DCIM and key /sdcard/DCIM/a/b.jpg give /a/b.jpg, and
     * transPath rebuilds the original by concatenation. The prefix is cut by length alone, so
     * every key must start with rootpath.
     */
    private void transList(List<KeyValuePair> src, List<KeyValuePair> target) {
        for (KeyValuePair kv : src) {
            String rootname = kv.getKey();
            String relatename = rootname.substring(rootpath.length());
            kv.setKey(relatename);
            target.add(kv);
        }
    }

    /**
     * Same stripping for deleteList, producing pairs that carry only a key.
     */
    private void transList(List<KeyValuePair> target) {
        for (String pathname : deleteList) {
            KeyValuePair kv = new KeyValuePair();
            String relatename = pathname.substring(rootpath.length());
            kv.setKey(relatename);
            target.add(kv);
        }
    }

    private String transPath(String path) {
        StringBuffer absPath = new StringBuffer(rootpath);
        absPath.append(path);
        return absPath.toString();
    }

    /**
     * Compares canonical forms, with a separator appended to the root so that root /data/p accepts
     * /data/p/x but not /data/px; an IOException counts as outside.
     */
    private boolean isUnderRoot(String path) {
        try {
            String base = new File(rootpath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Passes every snapshot filename to FileIO, which collects the ones missing on disk as
     * deletions.
     */
    private void getDeleteList() {
        deleteList = new ArrayList<String>();
        ArrayList<String> snapshotList = new ArrayList<String>();
        hashDAO.getAllFilename(snapshotList);
        fileIO.parseNotExistFile(snapshotList, deleteList);
    }

    private void getAllList() {
        if (allList == null) {
            allList = new ArrayList<String>();
            getList(rootpath, allList);
        }
    }

    public void getList(String rootpath, ArrayList<String> keyList) {
        File root = new File(rootpath);
        if (root != null && root.exists()) {
            getAll(keyList, root);
        }
    }

    /**
     * The value stored is the byte array from FileIO.getFigurePrint, which findFigurePrint later
     * turns into a string.
     */
    private void getAllKVList(ArrayList<String> list) {
        for (String pathname : list) {
            KeyValuePair kv = new KeyValuePair();
            kv.setKey(pathname);
            kv.setValue(FileIO.getFigurePrint(pathname));
            allKVList.add(kv);
        }
    }

    /**
     * Linear search by key; returns the empty string when the path is not in the list.
     */
    private String findFigurePrint(String pathname, ArrayList<KeyValuePair> list) {
        String fp = "";
        for (KeyValuePair kv : list) {
            if (pathname.equals(kv.getKey())) {
                fp = new String((byte[]) kv.getValue());
                break;
            }
        }
        return fp;
    }

    public boolean isStopSync() {
        return bstopSync;
    }

    public void setStopSync(boolean status) {
        bstopSync = status;
    }

    /**
     * Like the other key-based getters below, resolves the relative key against the root before
     * calling FileIO.
     */
    public int getChunkNum(String key) {
        return FileIO.getChunkNum(transPath(key));
    }

    public int getChunkSize(String key) {
        return FileIO.getChunkSize(FileIO.getLength(transPath(key)));
    }

    /**
     * Returns null, after logging, when the read throws IOException.
     */
    public byte[] getItemContent(String key, int chunkOff, int chunkSeq, int maxSize) {
        byte[] bs = null;
        try {
            bs = FileIO.readFile(transPath(key), chunkOff, chunkSeq, maxSize);
        } catch (IOException e) {
            Log.error(this, "read file error. " + e.getMessage());
        }
        return bs;
    }

    public ArrayList<byte[]> getObjChunkInfo(String key) {
        return FileIO.getChunkFP(transPath(key));
    }

    public long getObjectSize(String key) {
        return FileIO.getLength(transPath(key));
    }

    /**
     * Fills the engine lists and returns how many items were added to them. Each list is built at
     * most once per instance: a repeated full call returns 0 once allKVList exists, and an
     * incremental call skips add/update or delete once those exist. With an empty tree a full call
     * returns 0 and leaves allKVList null.
     */
    public int getSyncItems(boolean bAll, ArrayList<KeyValuePair> allList,
            ArrayList<KeyValuePair> addList, ArrayList<KeyValuePair> replaceList,
            ArrayList<KeyValuePair> delList) {
        int total = 0;
        if (bAll) {
            if (allKVList != null) {
                return 0;
            }
            if (this.allList == null) {
                getAllList();
            }
            if (this.allList.size() == 0) {
                return 0;
            }
            allKVList = new ArrayList<KeyValuePair>();
            getAllKVList(this.allList);
            sort(allKVList);
            transList(allKVList, allList);
            total = allKVList.size();
        } else {
            if (addKVList == null || updateKVList == null) {
                if (this.allList == null) {
                    getAllList();
                }
                if (this.allList.size() > 0) {
                    addKVList = new ArrayList<KeyValuePair>();
                    updateKVList = new ArrayList<KeyValuePair>();
                    // The database compares the walked paths with its records and splits them into
                    // new and changed files; each list is sorted by the subclass before its keys
                    // are made relative.
                    hashDAO.getAddUpdateLists(addKVList, updateKVList, this.allList, rootpath,
                            fileIO);
                    sort(addKVList);
                    sort(updateKVList);
                    transList(addKVList, addList);
                    transList(updateKVList, replaceList);
                    total = addKVList.size() + updateKVList.size();
                }
            }
            // Deletions are worked out even when the tree is empty, since the snapshot may still
            // hold entries.
            if (deleteList == null) {
                getDeleteList();
                transList(delList);
                total += deleteList.size();
            }
        }
        return total;
    }

    /**
     * Called when key has been fully received: renames the temp file to its final name and stores
     * the fresh fingerprint as SYNC_DONE, passing the temp path along with it. For photos a
     * media-scanner broadcast makes the new file visible to the gallery, and directories need no
     * work.
     */
    public void fileProcess(String key) {
        Log.info(key + " receive success");
        String pathname0 = transPath(key);
        String pathname = transPath(key);
        if (!isUnderRoot(pathname0)) {
            return;
        }
        if (!FileIO.isDirectory(pathname0)) {
            pathname = FileIO.appendTemp(pathname);
            FileIO.renameToFile(pathname, pathname0);
            hashDAO.update(pathname0, new String(FileIO.getFigurePrint(pathname0)), SnapshotDAO.SYNC_DONE, SnapshotDAO.ALIVE, pathname);
            if (fileType == PHOTOTYPE) {
                File media = new File(getRootpath(), key);
                Uri data = Uri.fromFile(media);
                Log.info("SCAN " + data.getPath());
                Intent t = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
                cxt.sendBroadcast(t);
            }
        }
    }

    /**
     * Returns the 1-based chunk from which a download of filename should start; 1 means start from
     * the beginning.
     */
    public int breakpointDetectProcess(String filename, long size, byte[] md5) {
        int continueChunk = 1;
        String absolutePath = transPath(filename);
        if (!isUnderRoot(absolutePath)) {
            return continueChunk;
        }
        if (hashDAO.exist(FileIO.appendTemp(absolutePath))) {
            // 2 marks a partially downloaded temp file that can be resumed
            if (SnapshotDAO.DOWNLOAD == hashDAO
                    .getUpOrDown(FileIO.appendTemp(absolutePath))) {
                File file = new File(FileIO.appendTemp(absolutePath));
                if (file.exists()) {
                    long existSize = file.length();
                    // For example, with a chunk size of 100 bytes and 250 bytes already in the
                    // temp file, 1 + 250/100 gives chunk 3. Integer division drops the partial
                    // third chunk so it is fetched again, and the result is capped at 100.
                    continueChunk = (int) (1 + existSize / FileIO.getChunkSize(size));
                    if (continueChunk > 100)
                        continueChunk = 100;
                }
            } else {
                // A temp record in any other state means no resumable download, so an existing
                // final file and its record are removed and the download starts at chunk 1.
                if (FileIO.exist(absolutePath)) {
                    FileIO.deleteFile(absolutePath);
                    hashDAO.delete(absolutePath);
                }
            }
        }
        return continueChunk;
    }

}
