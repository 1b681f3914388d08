/*
 * Runs one sync session for a source whose items are files sent in chunks. It builds a table of
 * local changes, matches them with the server, uploads them, then applies what the server sends
 * down. processSync runs the steps in a fixed order: getSyncList, loopProcessInfoMatchCmd,
 * processIncrement, syncUp, syncFinal and processSyncRsp. Each step reads what the one before
 * stored in the LoEntry records of syncList: server guid, exist flag, delta advice, chunk layout
 * and the chunk indices to send. All exchanges share the inherited sendWsPointer and
 * receiveWsPointer buffers, so a reply one step leaves in receiveWsPointer is the input of the
 * next.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.CommunicationToolit.TransportAgent;
import TalreRio.DataStoreManager.KeyValuePair;
import TalreRio.DataStoreManager.LOSyncInforTb;
import TalreRio.DataStoreManager.LoEntry;
import TalreRio.Exception.BuildException;
import TalreRio.SyncConfig.SysConfig;
import TalreRio.SyncCore.Command.BreakpointDetectCmd;
import TalreRio.SyncCore.Command.BreakpointDetectResp;
import TalreRio.SyncCore.Command.CommandBuilder.AddTlv;
import TalreRio.SyncCore.Command.CommandBuilder.CheckSumListTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ChunkNumTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ChunkSeqTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ChunkSizeTlv;
import TalreRio.SyncCore.Command.CommandBuilder.DataTlv;
import TalreRio.SyncCore.Command.CommandBuilder.DeleteTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ExistTlv;
import TalreRio.SyncCore.Command.CommandBuilder.IndexTLV;
import TalreRio.SyncCore.Command.CommandBuilder.ItemTlv;
import TalreRio.SyncCore.Command.CommandBuilder.LinkTlv;
import TalreRio.SyncCore.Command.CommandBuilder.LocalCheckSumsTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ReplaceTlv;
import TalreRio.SyncCore.Command.CommandBuilder.SizeTlv;
import TalreRio.SyncCore.Command.CommandBuilder.SourceRefTlv;
import TalreRio.SyncCore.Command.CommandBuilder.SourceTlv;
import TalreRio.SyncCore.Command.CommandBuilder.StatusTlv;
import TalreRio.SyncCore.Command.CommandBuilder.TargetTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.SyncCore.Command.FileBlockCheckCmd;
import TalreRio.SyncCore.Command.FileBlockCheckCmdResp;
import TalreRio.SyncCore.Command.InfoMatchCmd;
import TalreRio.SyncCore.Command.InfoMatchRespCmd;
import TalreRio.SyncCore.Command.SyncCmd;
import TalreRio.SyncCore.Command.SyncFinalCmd;
import TalreRio.SyncCore.Command.SyncRespCmd;
import TalreRio.SyncCore.Command.TalreRioConstant;
import TalreRio.SyncCore.SyncStatusManager.SyncItem;
import TalreRio.SyncCore.SyncStatusManager.SyncResState;
import TalreRio.SyncCore.SyncStatusManager.SyncState;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Subclass of SyncSourceHandlerImp; communicationManage, syncListener, maxMsgSize, syncType and
 * the two buffer pointers used below are not declared here and come from it.
 */
public class SyncSourceLOHandler extends SyncSourceHandlerImp {
	
	/**
	 * Same object as the one passed to initSyncSourceInfo, held under its LO type so the chunk and
	 * content methods can be called on it.
	 */
	private SyncSourceLO syncSource;
	private ArrayList<KeyValuePair> downChunkUnfinished = new ArrayList<KeyValuePair>();
	/**
	 * Grows as each handled download item adds a record, and the whole list is passed to
	 * processDownRsp after every sync download message.
	 */
	private List<SyncState> syncStateList = new ArrayList<SyncState>();
	
	/**
	 * Rebuilt by getSyncList at the start of each upload run and keyed by local id; later steps
	 * look entries up by the ids that server replies echo back.
	 */
	private LOSyncInforTb syncList = null;// 所有上传下载信息表
	
	/**
	 * Set when any match reply recommends delta sync. Without it processIncrement sends no block
	 * checks, and syncUp takes the full-upload path, which fills in chunk size and count itself.
	 */
	private boolean isNeededDeltaSync = false;
	
	@Override
	public void initSyncSourceInfo(SyncSource syncSource,
			SysConfig syscfg) {
		// The cast throws ClassCastException when the source passed in is not a SyncSourceLO.
		super.initSyncSourceInfo(syncSource, syscfg);
		this.syncSource = (SyncSourceLO) syncSource;
	}

	@Override
	public SyncSourceLO getSyncSource() {
		return syncSource;
	}
	
	@Override
	public boolean processSync(){
		boolean result = false;
		
		// The type is read from the source config on every call, and getSyncList and
		// processDownMsg later branch on this stored field.
		syncType = syncSource.getSyncSourceConfig().getSyncType();
		// 第一步： 获取同步列表
		Log.debug("The sync type is :" + syncType);
		// Any other sync type skips the whole upload phase and goes straight to the download loop,
		// which then starts from whatever message is already in receiveWsPointer.
		if (syncType == TalreRioConstant.SYNCTYPE_SLOW || syncType == TalreRioConstant.SYNCTYPE_TWO_WAY 
				|| syncType == TalreRioConstant.SYNCTYPE_ONE_WAY_FROM_CLIENT || syncType == TalreRioConstant.SYNCTYPE_REFRESH_FROM_CLIENT) {
			if (getSyncList()) {
				
				// 第二步：信息匹配
				if (loopProcessInfoMatchCmd()) {
					
					// 第三步 文件块校验
					if (!processIncrement()) {
						return result;
					}
					
					// 第四步 上传同步,解析返回信息
					if (!syncUp()) {
						return result;
					}						
					// 发送同步结束指令 
					if (!syncFinal()) {
						return result;
					}
					// 处理同步响应指令
					result = processSyncRsp();
					if (!result) {
						return result;
					}
					
					// Client-to-server types stop here with success, so the server's next message
					// is never read as a download.
					if (syncType == TalreRioConstant.SYNCTYPE_ONE_WAY_FROM_CLIENT || syncType == TalreRioConstant.SYNCTYPE_REFRESH_FROM_CLIENT) {
						return result;
					}
				} else {
					return result;
				}
			} else {
				return result;
			}
		}

		// Tracks whether startDown was sent, so endDown is sent only after at least one download
		// message has arrived.
		boolean isSendDowMsg = false;

		Log.debug("start sync down " + System.currentTimeMillis());

		// The first message read here was left in receiveWsPointer by the last receive in
		// processSyncRsp. The loop ends on a sync final package. A zero-length receive, or a
		// download message that fails to process, returns false after endDown.
		while (true) {
			if (SyncFinalCmd.checkHead(receiveWsPointer)) {
				Log.debug("received the sync final package ,end download !");
				break;
			}

			Log.debug("received download message !");
			if (!isSendDowMsg) {
				syncListener.startDown();
				isSendDowMsg = true;
			}

			if (!processDownMsg(receiveWsPointer)) {
				if (isSendDowMsg) {
					syncListener.endDown();
				}
				return false;
			}
			// receiveMsg returns the message length, and a length of 0 is treated as failure.
			int msgLen = communicationManage.receiveMsg(receiveWsPointer);
			if (msgLen == 0) {
				Log.error("Receive synchronized information failed ...");
				syncListener.endDown();
				return false;
			}
			receiveWsPointer.setDataLen(msgLen);
		}

		if (isSendDowMsg) {
			syncListener.endDown();
		}

		return true;
	}
	
	
	
	/*
	 * 获取同步列表
	 */
	private boolean getSyncList() {
		// Returns false only for an unsupported sync type; empty item lists from the source simply
		// give an empty table.
		boolean result = true;
		Log.debug("get sync list ......");
		syncList = new LOSyncInforTb();
		String luid;		
		switch(syncType){
			// Type 2, and type 4 that only uploads, resend every item as a full replace (code 0).
			case TalreRioConstant.SYNCTYPE_REFRESH_FROM_CLIENT:
			case TalreRioConstant.SYNCTYPE_SLOW:
				{
					final ArrayList<KeyValuePair> allList = new ArrayList<KeyValuePair>();
					// With true, only the first list is filled: every item paired with its digest,
					// which is stored as the entry's md5.
					syncSource.getSyncItems(true, allList, null, null, null);
					for (int i = 0; i < allList.size(); i++) {
						luid = allList.get(i).getKey();
						Log.debug("replace item : " + luid);
						syncList.addFileInfo(luid);
						LoEntry loTabel = syncList.getFileInfo(luid);
						loTabel.setSyncType(SyncSource.OPERTYPE_ALL);
						loTabel.setMd5((byte[]) allList.get(i).getValue());
					}
				}
				break;
			// Type 1, and type 3 that only uploads, send only the changes: adds as 1, replaces as 3,
			// deletes as 2.
			case TalreRioConstant.SYNCTYPE_ONE_WAY_FROM_CLIENT:
			case TalreRioConstant.SYNCTYPE_TWO_WAY:
				{
					final ArrayList<KeyValuePair> addList = new ArrayList<KeyValuePair>();
					final ArrayList<KeyValuePair> repList = new ArrayList<KeyValuePair>();
					final ArrayList<KeyValuePair> delList = new ArrayList<KeyValuePair>();
					// With false, the three change lists are filled instead, and each value is the
					// item's digest.
					syncSource.getSyncItems(false, null, addList, repList, delList);
					int i;
					for (i = 0; i < addList.size(); i++) {
						luid = addList.get(i).getKey();
						Log.debug("new item : " + luid);
						syncList.addFileInfo(luid);
						LoEntry loTabel = syncList.getFileInfo(luid);
						loTabel.setSyncType(SyncSource.OPERTYPE_ADD);
						loTabel.setMd5((byte[]) addList.get(i).getValue());
					}
					for (i = 0; i < repList.size(); i++) {
						luid = repList.get(i).getKey();
						Log.debug("replace item : " + luid);
						syncList.addFileInfo(luid);
						LoEntry loTabel = syncList.getFileInfo(luid);
						loTabel.setSyncType(SyncSource.OPERTYPE_REPLACE);
						loTabel.setMd5((byte[]) repList.get(i).getValue());
					}
					for (i = 0; i < delList.size(); i++) {
						luid = delList.get(i).getKey();
						Log.debug("delete item : " + luid);
						syncList.addFileInfo(luid);
						LoEntry loTabel = syncList.getFileInfo(luid);
						loTabel.setSyncType(SyncSource.OPERTYPE_DELETE);
						loTabel.setMd5((byte[]) delList.get(i).getValue());
					}				
				}
				break;
			default: 
				Log.debug("not supported sync type!");
				result = false;
				break;
		}
		return result;
	}

	/*
	 * 信息匹配指令发送环节
	 */
	private boolean loopProcessInfoMatchCmd() {
		// Each batch holds at most 50 non-delete files. For example, 120 such entries go out as
		// 50, 50 and 20, and the next pass finds nothing left and returns true.
		int maxProbNum = 50;
		InfoMatchCmd infoMatchCmd;
		boolean result = true;

		Log.debug("start information match ......");
		// A single iterator is used across batches, so each pass resumes where the previous one
		// stopped.
		Iterator<Map.Entry> iterator = syncList.getIterator();
		
		do {
			infoMatchCmd = new InfoMatchCmd();
			infoMatchCmd.setVerProtoTlv(new VerProtoTlv());
			ExistTlv existTlv = new ExistTlv(new TargetTlv(
					getSyncSource().getSourceRemoteUri(), null),
					new SourceTlv(getSyncSource().getSourceName(),
							null));
			infoMatchCmd.setExistTlv(existTlv);
			int itemNum = 0;
			while ((iterator.hasNext()) && itemNum < maxProbNum) {
				final Map.Entry entry = iterator.next();
				final LoEntry syncTabel = (LoEntry) entry.getValue();
				// 如果不是删除类型，加入校验列表
				if (syncTabel.getSyncType() != SyncSource.OPERTYPE_DELETE) {
					// Each item carries the local id, its digest and the object size, so the
					// server can say whether it already holds that content and whether delta sync
					// is advised.
					existTlv.addItemTlv(new ItemTlv(new SourceTlv((String) entry.getKey(), null),
							new DataTlv(syncTabel.getMd5(),syncTabel.getMd5().length, 0),
							new SizeTlv(getSyncSource().getObjectSize((String) entry.getKey()))));
					Log.debug("InfoMatchCmd: Add File [" + entry.getKey() + "]");
					itemNum++;
				}
			}
			// An empty batch means every entry has been probed; delete entries are never probed.
			if (existTlv.getItemNum() == 0)
				return true;
			// processInfoMatchCmd returns false on a failed exchange and also when the reply flags
			// out-of-size files. Either case ends the loop with false and stops processSync before
			// any upload.
			result = processInfoMatchCmd(infoMatchCmd);
		} while (result);
		return false;
	}

	/*
	 * 信息匹配指令发送环节
	 */
	private boolean processInfoMatchCmd(InfoMatchCmd infoMatchCmd) {
		boolean result;

		// 生成信息匹配指令
		int msgLen = infoMatchCmd.build(sendWsPointer);
		// build writes the command into sendWsPointer and returns its length, which has to be set
		// on the pointer before sending.
		sendWsPointer.setDataLen(msgLen);
		// 发送并阻塞接收数据
		boolean sent = communicationManage.sendMsgAndReceiveData(
				sendWsPointer, receiveWsPointer, false);
		// 解析接收到的同步数据
		if (!sent) {
			Log.error("Send or reciv infoMatchCmd information failed ...");
			result = false;
		} else {
			InfoMatchRespCmd infoMatchRespCmd = new InfoMatchRespCmd();
			// checkHead only checks the header; parse then fills the reply's item list.
			if (InfoMatchRespCmd.checkHead(receiveWsPointer)) {
				infoMatchRespCmd.parse(receiveWsPointer);
				final Vector<ItemTlv> itemList = infoMatchRespCmd
						.getStatuTlvItemTlvs();
				int len = itemList.size();
				int successCount = len;
				ItemTlv temp;

				List<String> delItem = null;
				// 最后一项带错误信息"1"时，其后的文件交给监听器处理并从列表中移除
				final ItemTlv lastItem = itemList.get(len - 1);
				if ((lastItem.getErrInfTlv() != null)
						&& (lastItem.getErrInfTlv().getErrInf().equals(TalreRioConstant.ERRINF_CODE))) {
					// The flagged last item carries no match result, so it is left out of the
					// update loop below.
					successCount--;
					delItem = new ArrayList<String>();
					Iterator<Map.Entry> iterator_fail = syncList.getIterator();
					int n = 0;
					while (iterator_fail.hasNext()) {
						final Map.Entry entry = iterator_fail.next();
						// Positions are counted from this batch's first file, as sent: delete
						// entries and files matched in earlier batches are skipped. For example,
						// with 4 reply items and the last one flagged, successCount is 3, and the
						// batch's fourth file onward is removed.
						final LoEntry loEntry = (LoEntry) entry.getValue();
						if (loEntry.getSyncType() == SyncSource.OPERTYPE_DELETE || loEntry.getIsExist() != 0)
							continue;
						if (n >= successCount) {
							delItem.add((String) entry.getKey());
						}
						n++;
					}
				}
				byte delta;
				// Reply items are matched to table entries by the local id they echo back, not by
				// their position.
				for (int i = 0; i < successCount; i++) {
					temp = itemList.get(i);
					final LoEntry loEntry = syncList.getFileInfo(temp.getSourceTlv()
							.getLocURITlv().getLocURI());
					// The exist flag later lets syncUp skip uploading content the server already
					// holds.
					loEntry.setIsExist(temp.getIsExistTlv().getIsExist());
					delta = temp.getCanDeltaSyncTlv().getCanDeltaSync();
					// One recommending item is enough to turn on the block-check phase for the
					// whole run.
					if (delta == TalreRioConstant.RECOMMEND_DELTA_SYNC)
						isNeededDeltaSync = true;
					loEntry.setCanDeltaSync(delta);
					ByteArrayPointer bp = temp.getDataTlv().getData();
					// The guid bytes are copied into an array of their own, so the entry keeps the
					// value after receiveWsPointer is reused.
					byte[] guid = new byte[bp.getDataLen()];
					System.arraycopy(bp.getpPointer(), bp.getDataOff(), guid, 0,
							bp.getDataLen());
					loEntry.setGuid(guid);
				}

				if (delItem != null) {
					// The listener is told about the removed files before they leave the table;
					// returning false then aborts the run.
					getSyncSource().getSyncListener().processOutSizeFile(delItem);
					for (int i = 0; i < delItem.size(); i++) {
						syncList.reMoveInfo(delItem.get(i));
					}
					return false;
				}
				return true;
			} else {
				Log.error("Error !received message is not information probe response command .");
				result = false;
			}
		}
		return result;
	}

	//  文件块校验更新	 
	private boolean processIncrement() {
		// Records chunk size and count for every entry, because syncUp relies on them.
		// Delta-capable entries also get their chunk checksums sent so the server can report
		// changed chunks. Returns false when an exchange fails.
		FileBlockCheckCmd fileBlockCheckCmd;
		VerProtoTlv verProtoTlv;
		SourceTlv sourceTlv;
		TargetTlv targetTlv;
		LocalCheckSumsTlv localCheckSumsTlv;
		SourceTlv sourceTlvt;
		TargetTlv targetTlvt;
		ChunkNumTlv chunkNumTlv;
		ChunkSizeTlv chunkSizeTlv;
		CheckSumListTlv checkSumListTlv;
		int chunkSize;// 单块字节数
		int chunkNum;// 块个数
		String luid;

		if (isNeededDeltaSync) {
			Log.debug("process file chunks check ......");
			fileBlockCheckCmd = new FileBlockCheckCmd();
			verProtoTlv = new VerProtoTlv();
			sourceTlv = new SourceTlv(syncSource.getSourceName(), null);
			targetTlv = new TargetTlv(syncSource.getSourceRemoteUri(), null);
			localCheckSumsTlv = new LocalCheckSumsTlv();
			fileBlockCheckCmd.setLocalCheckSumsTlv(localCheckSumsTlv);
			fileBlockCheckCmd.setSourceTlv(sourceTlv);
			fileBlockCheckCmd.setTargetTlv(targetTlv);
			fileBlockCheckCmd.setVerProtoTlv(verProtoTlv);
			ItemTlv itemTlv_t = null;

			final Iterator<Map.Entry> iterator = syncList.getIterator();

			while (iterator.hasNext()) {
				final Map.Entry entry = iterator.next();
				final LoEntry syncTabel = (LoEntry) entry.getValue();
				
				luid = (String) entry.getKey();
				
				// Chunk size and count are fetched from the source for every entry, delta or not,
				// and syncUp reads them back.
				chunkSize = syncSource.getChunkSize(luid);
				chunkNum = syncSource.getChunkNum(luid);
				
				syncTabel.setChunkSize(chunkSize);
				syncTabel.setChunkNum(chunkNum);
				
				if (syncTabel.getCanDeltaSync() == TalreRioConstant.RECOMMEND_DELTA_SYNC) {
					Log.debug("The file " + luid + "  needed to be checked ...... ");
					
					sourceTlvt = new SourceTlv(luid, null);
					// The target is the server guid learned during information matching.
					targetTlvt = new TargetTlv(new String(syncTabel.getGuid()),null);
					chunkNumTlv = new ChunkNumTlv(syncTabel.getChunkNum());
					chunkSizeTlv = new ChunkSizeTlv(syncTabel.getChunkSize());
					checkSumListTlv = new CheckSumListTlv();
					// A newly added file has no server copy to compare against, so its checksum
					// list stays empty.
					if (syncTabel.getSyncType() != SyncSource.OPERTYPE_ADD) {
						long sendNum;
						ArrayList<byte[]> tbList = syncSource.getObjChunkInfo(luid);
						syncTabel.setChunkSumList(tbList);
						// Every checksum except the last is sent, because
						// sendFileBlockChecAndReciveResp always adds the last chunk to the upload
						// list. For example, 5 checksums send 4.
						for (sendNum = 0; sendNum < tbList.size() - 1; sendNum++) {
							checkSumListTlv.addDataTlv(new DataTlv(tbList.get((int) sendNum)));
						}
					}
					
					itemTlv_t = new ItemTlv(sourceTlvt, targetTlvt,
							chunkNumTlv, chunkSizeTlv, checkSumListTlv);					
					// Each file goes out as its own command holding one item. The item list is
					// cleared after the reply so the same command object can be reused for the
					// next file.
					localCheckSumsTlv.addItems(itemTlv_t);
					
					// A failed exchange would leave this file's increment list unset.
					if (!sendFileBlockChecAndReciveResp(fileBlockCheckCmd))
						return false;
					
					Log.debug("send fileBlockCheck :   " + luid);
					fileBlockCheckCmd.getLocalCheckSumsTlv().getItemTlvs().clear();
				}
			}
			
			// When no entry was delta-capable, nothing was sent and the item list is cleared.
			if(itemTlv_t == null){
				fileBlockCheckCmd.getLocalCheckSumsTlv().getItemTlvs().clear();
				Log.debug("send fileBlockCheckCmd with no item");
			}
		} else {
			Log.debug("need not to process file chunks check ......... ");
		}
		return true;
	}

	// 通知服务器块校验信息并获取差异块列表
	private boolean sendFileBlockChecAndReciveResp(
			FileBlockCheckCmd fileBlockCheckCmd) {
		boolean result = false;
		// 将cmd buffer转换为发送缓冲区
		final int msgLen = fileBlockCheckCmd.build(sendWsPointer);
		sendWsPointer.setDataLen(msgLen);
		final boolean sent = communicationManage.sendMsgAndReceiveData(sendWsPointer,
				receiveWsPointer, false);
		if (!sent) {
			Log.error("Send or reciv fileBlockCheckCmd information failed ...");
			return result;
		}
		final FileBlockCheckCmdResp fileBlockCheckCmdResp = new FileBlockCheckCmdResp();
		if (FileBlockCheckCmdResp.checkHead(receiveWsPointer)) {
			fileBlockCheckCmdResp.parse(receiveWsPointer);
			final Vector<ItemTlv> itemTlvs = fileBlockCheckCmdResp.getStatusTlv()
					.getItemTlvs();
			final int len_t = itemTlvs.size();

			// For each reply item, the positions whose index value is 0 become chunk positions to
			// upload. For example, values 1, 0, 1, 0 for a 5-chunk file give positions 1 and 3,
			// and then 4 for the last chunk.
			for (int i = 0; i < len_t; i++) {
				// The entry is found by the source reference the server echoes, which is the local
				// id sent in the SourceTlv.
				final LoEntry syncTabel = syncList.getFileInfo(itemTlvs.get(i)
						.getSourceRefTlv().getSourceRef());
				final Vector<IndexTLV> indexTlvs = itemTlvs.get(i).getIndexTlvs();
				final ArrayList<Integer> list = new ArrayList<Integer>();
				for (int j = 0; j < indexTlvs.size(); j++) {
					if (indexTlvs.get(j).getIndex() == 0) {
						list.add(j);
					}
				}
				// 最后一块总是上传
				list.add(syncTabel.getChunkNum() - 1);
				// bigObjectProcess later walks this list to choose which chunks to send.
				syncTabel.setIncrement(list);
			}
			return true;
		} else {
			Log.error("Error !received message is not file  Check response command .");
		}
		return result;
	}

	// syncUp上传消息整合
	private boolean syncUp() {
		boolean result = false;
		Log.debug("start upload file ......");
		SyncCmd syncCmd = null;
		VerProtoTlv verProtoTlv;
		List<SyncResState> syncState;
		Iterator<Map.Entry> iterator;

		syncCmd = new SyncCmd();
		verProtoTlv = new VerProtoTlv();
		syncCmd.setVerProtoTlv(verProtoTlv);
		syncState = new ArrayList<SyncResState>();
		// Entries are handled in table order. Small items accumulate in one SyncCmd that is sent
		// whenever the next item would not fit, while large files go out chunk by chunk.
		iterator = syncList.getIterator();
		while (iterator.hasNext()) {
			final Map.Entry entry = iterator.next();
			final LoEntry syncTabel = (LoEntry) entry.getValue();
			final String luid = (String) entry.getKey();
			if (syncTabel.getSyncType() == SyncSource.OPERTYPE_DELETE) {
				// A delete only adds an item to the batch; no content is read.
				deleteProcess(syncCmd, luid, syncTabel);
			} else {
				if (syncTabel.getCanDeltaSync() == TalreRioConstant.RECOMMEND_DELTA_SYNC) {// 大文件增量更新
					// Counts as small when a single chunk below maxMsgSize holds the whole file;
					// chunk size and count were set by processIncrement.
					if (syncTabel.getChunkSize() < maxMsgSize
							&& syncTabel.getChunkNum() <= 1) {
						if (!smallObjectProcess(syncCmd, luid, syncTabel))
							return result;
					} else {
						// Pending batched items are sent before a large file so commands reach the
						// server in table order; the chunked upload builds its own SyncCmd for
						// each chunk.
						if (syncCmd.getAddTlv() != null
								|| syncCmd.getDeleteTlv() != null
								|| syncCmd.getReplaceTlv() != null) {
							if (!sendSyncCmd(syncCmd))
								return result;
						}

						if (!bigObjectProcess(luid, syncTabel))
							return result;
					}
				} else {// 全量更新
					// When the server already holds the content, the item is recorded as finished
					// without any upload. These states reach the source in one call after the
					// loop.
					if (syncTabel.getIsExist() == TalreRioConstant.ITEM_EXIST) {
						linkProcess(luid, (byte) syncTabel.getSyncType(), syncState);
					} else {
						syncTabel.setChunkNum(syncSource.getChunkNum(luid));
						syncTabel.setChunkSize(syncSource.getChunkSize(luid));
						// A full upload sends every chunk, so the increment list runs from 0 to
						// chunkNum-1; for 3 chunks it is 0, 1, 2.
						final ArrayList<Integer> increment = new ArrayList<Integer>();
						for (int i = 0; i < syncTabel.getChunkNum(); i++) {
							increment.add(i);
						}
						syncTabel.setIncrement(increment);
						if (syncTabel.getChunkSize() < maxMsgSize
								&& syncTabel.getChunkNum() == 1) {
							if (!smallObjectProcess(syncCmd, luid, syncTabel))
								return result;
						} else {
							if (syncCmd.getAddTlv() == null
									&& syncCmd.getDeleteTlv() == null
									&& syncCmd.getReplaceTlv() == null);
							else {
								if (!sendSyncCmd(syncCmd))
									return result;
							}
							if (!bigObjectProcess(luid, syncTabel))
								return result;
						}
					}
				}
			}
		}

		if (syncState.size() > 0) {
			syncSource.processSyncState(syncState);
		}
		// Whatever is still batched after the last entry is sent here.
		if (syncCmd.getAddTlv() != null || syncCmd.getDeleteTlv() != null
				|| syncCmd.getReplaceTlv() != null) {
			if (!sendSyncCmd(syncCmd)) {
				return result;
			}
		}
		result = true;
		return result;
	}

	//上传数据 返回结果处理
	private boolean processSyncRsp() {
		SyncRespCmd syncRsp;
		Log.debug("start process LO sync response ......");
		// The first response is expected to be in receiveWsPointer already, left there by the
		// exchange before this call; any other message makes this return false.
		if (SyncRespCmd.checkHead(receiveWsPointer)) {
			do {
				syncRsp = new SyncRespCmd();
				syncRsp.parse(receiveWsPointer);
				final Vector<ItemTlv> syncRspItem = syncRsp.getSyncRespItems();
				if (syncRspItem != null)
					syncRspItemProcess(syncRspItem);
				// Each response is followed by a receive. The loop stops at the first message that
				// is not a sync response, and that message stays in receiveWsPointer for the
				// download loop in processSync.
				final int msgLen = communicationManage.receiveMsg(receiveWsPointer);
				if (msgLen == 0) {
					Log.error("Receive synchronized information failed ...");
					return false;
				}
				receiveWsPointer.setDataLen(msgLen);
			} while (SyncRespCmd.checkHead(receiveWsPointer));
			return true;
		} else {
			return false;
		}
	}

	//断点续传检测
	private boolean downBreakpointDetectProcess(
			ByteArrayPointer receiveWsPointer) {

		BreakpointDetectCmd bpD = new BreakpointDetectCmd();

		ExistTlv existTlv;
		Vector<ItemTlv> itemTlvs;

		// The server lists files with name, size and digest, and for each one the source returns
		// the index from which the download should resume.
		bpD.parse(receiveWsPointer);
		existTlv = bpD.getExistTlv();

		itemTlvs = existTlv.getItemTlvs();

		boolean result = false;
		ItemTlv itemTlv;
		long size;
		StatusTlv statusTlv;

		statusTlv = new StatusTlv();
		for (int i = 0; i < itemTlvs.size(); i++) {
			itemTlv = itemTlvs.elementAt(i);
			String name = itemTlv.getSourceTlv().getLocURITlv().getLocURI();
			size = itemTlv.getSizeTlv().getSize();
			ByteArrayPointer dat = itemTlv.getDataTlv().getData();
			byte[] md5 = new byte[dat.getDataLen()];
			System.arraycopy(dat.getpPointer(), dat.getDataOff(), md5, 0,
					dat.getDataLen());

			int startIndex ;
			
			startIndex = syncSource.breakpointDetectProcess(name, size, md5);
			Log.info("当前返回的startIndex："+startIndex);
			// Each reply item pairs the file name with its start index, in the order the files
			// were received.
			SourceRefTlv sourceRef = new SourceRefTlv(name);		
			IndexTLV indexTlv = new IndexTLV(startIndex);			
			statusTlv.addItemTlv(new ItemTlv(sourceRef, indexTlv));									
		}
		
		BreakpointDetectResp bpDR = new BreakpointDetectResp();
		
		bpDR.setVerProtoTlv(new VerProtoTlv());
		bpDR.setStatusTlv(statusTlv);
		
		int msgLen = bpDR.build(sendWsPointer);
		
		// If building fails, nothing is sent and false is returned.
		if (msgLen > 0) {
			sendWsPointer.setDataLen(msgLen);
			// sendMsgAndReceiveState sends the reply and waits for the server's state answer,
			// whose result becomes the return value.
			result = communicationManage.sendMsgAndReceiveState(sendWsPointer,
					receiveWsPointer, false);
		}
		return result;
	}

	// 处理每次读到的从表同步数据
	private boolean processDownMsg(ByteArrayPointer receiveWsPointer) {
		boolean result = false;
		Vector<ItemTlv> addItems, deleteItems, replaceItems;
		SyncCmd syncCmd;

		// A breakpoint check only gets its reply; the sync-state step at the end of this method is
		// not run for it.
		if (BreakpointDetectCmd.checkHead(receiveWsPointer)) {
			if (!downBreakpointDetectProcess(receiveWsPointer)) {
				return result;
			}
		} else if (!SyncCmd.checkHead(receiveWsPointer, TalreRioConstant.CMD_SYNC)) {
			Log.error("Error !the received message is not download message.");
			return result;
		} else{

			syncCmd = new SyncCmd();
			syncCmd.parse(receiveWsPointer);

			// Adds, replaces and deletes are applied in that order, and the first group that fails
			// aborts the message.
			addItems = syncCmd.getAddItem();
			if (addItems != null && addItems.size() > 0) {
				if (!downAddRepItemProcess(addItems, SyncSource.OPERTYPE_ADD)) {
					return result;
				}
			}

			replaceItems = syncCmd.getReplaceItem();
			if (replaceItems != null && replaceItems.size() > 0) {
				// During slow sync, a server replace is applied with OPERTYPE_ALL rather than
				// OPERTYPE_REPLACE.
				if (syncType == TalreRioConstant.SYNCTYPE_SLOW) {
					if (!downAddRepItemProcess(replaceItems, SyncSource.OPERTYPE_ALL)) {
						return result;
					}
				} else {
					if (!downAddRepItemProcess(replaceItems, SyncSource.OPERTYPE_REPLACE)) {
						return result;
					}
				}
			}

			deleteItems = syncCmd.getDeleteItem();
			if (deleteItems != null && deleteItems.size() > 0) {
				if (!downDeleteItemprocess(deleteItems)) {
					return result;
				}
			}

			// The collected states are passed on after all three groups, so one call covers every
			// item handled so far.
			if (!processDownRsp(syncStateList)) {
				return result;
			}
		}

		return true;
	}

	// 发送SyncCmd包
	private boolean sendSyncCmd(SyncCmd syncCmd) {
		boolean result = false;
		int msgLen;

		msgLen = syncCmd.build(sendWsPointer);// 生成同步指令
		if (msgLen > 0) {
			sendWsPointer.setDataLen(msgLen);
			// The three sections are cleared right after build, before the send result is known,
			// so the next batch starts empty either way. If build returns 0 or less they stay in
			// place and false is returned.
			syncCmd.setAddTlv(null);
			syncCmd.setDeleteTlv(null);
			syncCmd.setReplaceTlv(null);
			result = communicationManage.sendMsgAndReceiveState(sendWsPointer,
					receiveWsPointer, false);
		}
		return result;
	}

	// 服务器已存在的文件直接记为同步完成
	private void linkProcess(String luid, byte syncType,
			List<SyncResState> syncState)
    {
        Log.debug("Link the file " + luid);
        // Nothing is sent: a finished state carrying the entry's operation type is queued in
        // syncState for syncUp to report.
        SyncResState syncResState = new SyncResState();
        syncResState.setCmdType(syncType);
        syncResState.setSourceRef(luid);
        syncResState.setFinish(true);
        syncState.add(syncResState);
    }
	
	// 以链接方式加入同步指令
	private boolean linkProcess(SyncCmd syncCmd, String luid,
			LoEntry syncTabel) {
		boolean result = true;

		Log.debug("Link the file " + luid);
		
		AddTlv addTlv = syncCmd.getAddTlv();
		ReplaceTlv replaceTlv = syncCmd.getReplaceTlv();
		DeleteTlv deleteTlv = syncCmd.getDeleteTlv();
		
		// The item names the local id and links it to the server guid instead of carrying content.
		ItemTlv itemTlv = new ItemTlv(new SourceTlv(luid, null));
		itemTlv.setLinkTlv(new LinkTlv(new String(syncTabel.getGuid())));

		addItemBySyncType(syncCmd, itemTlv, syncTabel.getSyncType());
		
		int totalMsgLen = syncCmd.getVerProtoTlv().getTlvLength() + 2; 
		if (addTlv != null && addTlv.getItemNum() > 0)
			totalMsgLen += addTlv.getTlvLength();
		if (replaceTlv != null && replaceTlv.getItemNum() > 0)
			totalMsgLen += replaceTlv.getTlvLength();
		if (deleteTlv != null && deleteTlv.getItemNum() > 0)
			totalMsgLen += deleteTlv.getTlvLength();
		
		int itemLen = itemTlv.getTlvLength();
		if (itemLen + totalMsgLen > maxMsgSize) {
			if (!sendSyncCmd(syncCmd)) {
				addItemBySyncType(syncCmd, itemTlv, syncTabel.getSyncType());
			} else {
				result = false;
			}
		} else {
			addItemBySyncType(syncCmd, itemTlv, syncTabel.getSyncType());
		}

		return result;
	}

	// 删除操作
	private boolean deleteProcess(SyncCmd syncCmd, String luid, LoEntry syncTabel) {
		boolean result = true;
		Log.debug("Delete the file " + luid);
		
		AddTlv addTlv = syncCmd.getAddTlv();
		ReplaceTlv replaceTlv = syncCmd.getReplaceTlv();
		DeleteTlv deleteTlv = syncCmd.getDeleteTlv();
		// The delete section is created up front so the size estimate below counts it once it
		// holds items.
		if (deleteTlv == null) {
			deleteTlv = new DeleteTlv(new TargetTlv(syncSource.getSourceRemoteUri(), null));
			syncCmd.setDeleteTlv(deleteTlv);
		}
		
		ItemTlv itemTlv = new ItemTlv(new SourceTlv(luid, null));
		
		// The message size is estimated as the version TLV length plus 2, plus each non-empty
		// section. For example, with maxMsgSize 1000, an estimate of 980 and a 30-byte item, the
		// batch is sent first and the item starts the next one.
		int totalMsgLen = syncCmd.getVerProtoTlv().getTlvLength() + 2;
		if (addTlv != null && addTlv.getItemNum() > 0)
			totalMsgLen += addTlv.getTlvLength();
		if (replaceTlv != null && replaceTlv.getItemNum() > 0)
			totalMsgLen += replaceTlv.getTlvLength();
		if (deleteTlv != null && deleteTlv.getItemNum() > 0)
			totalMsgLen += deleteTlv.getTlvLength();
		int itemLen = itemTlv.getTlvLength();
		if (itemLen + totalMsgLen > maxMsgSize) {
			// If that send fails, the item is not added and false is returned.
			if (sendSyncCmd(syncCmd)) {
				addItemBySyncType(syncCmd, itemTlv, syncTabel.getSyncType());
			}
			else
				result = false;
		} else {
			addItemBySyncType(syncCmd, itemTlv, syncTabel.getSyncType());
		}
		
		return result;
	}

	// 小文件处理
	private boolean smallObjectProcess(SyncCmd syncCmd, String luid, LoEntry syncTabel) {

		AddTlv addTlv = syncCmd.getAddTlv();
		ReplaceTlv replaceTlv = syncCmd.getReplaceTlv();
		DeleteTlv deleteTlv = syncCmd.getDeleteTlv();

		int chunkNum;// 块个数
		String guid;
		try {
			// The guid bytes are read as UTF-8 to name the server copy; an unsupported encoding is
			// rethrown as BuildException.
			guid = new String(syncTabel.getGuid(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new BuildException(e);
		}

		final ItemTlv itemTlv = new ItemTlv(new SourceTlv(luid, null),
				new TargetTlv(guid, null));

		chunkNum = syncTabel.getChunkNum();
		itemTlv.setChunkNumTlv(new ChunkNumTlv(chunkNum));
		// A small object is always sent as chunk 1.
		itemTlv.setChunkSeqTlv(new ChunkSeqTlv(1));

		final long size = syncSource.getObjectSize(luid);
		itemTlv.setSizeTlv(new SizeTlv(size));

		// The whole object is read in one call, from offset 0 of chunk 1; a null result leaves the
		// item without a DataTlv.
		final byte[] data = syncSource.getItemContent(luid, 0, 1,
				(int) size);
		if (data != null) {
			final DataTlv dataTlv = new DataTlv(data, data.length, 0);
			itemTlv.setDataTlv(dataTlv);
		}
		
		int totalMsgLen = syncCmd.getVerProtoTlv().getTlvLength() + 2; 
		if (addTlv != null && addTlv.getItemNum() > 0)
			totalMsgLen += addTlv.getTlvLength();
		if (replaceTlv != null && replaceTlv.getItemNum() > 0)
			totalMsgLen += replaceTlv.getTlvLength();
		if (deleteTlv != null && deleteTlv.getItemNum() > 0)
			totalMsgLen += deleteTlv.getTlvLength();
		
		int itemLen = itemTlv.getTlvLength();
		// Uses the same size rule as deleteProcess. When the item would push the batch past
		// maxMsgSize the batch is sent first, and a failed send returns false without adding the
		// item.
		if (itemLen + totalMsgLen > maxMsgSize) {
			if (sendSyncCmd(syncCmd)) {
				addItemBySyncType(syncCmd, itemTlv, syncTabel.getSyncType());
				return true;
			} else {
				return false;
			}
		} else {
			addItemBySyncType(syncCmd, itemTlv, syncTabel.getSyncType());
			return true;
		}

	}

	// 大文件处理
	private boolean bigObjectProcess(String luid, LoEntry syncTabel) {
		int chunkSize_t;// 单块字节数
		long sendNum;// 发送文件块序号

		Log.debug("start upload the file " + luid + " "
				+ System.currentTimeMillis());

		// Only the chunks named in the increment list are sent. Increment positions are 0-based,
		// while ChunkSeq is 1-based.
		ArrayList<Integer> increment = syncTabel.getIncrement();
		chunkSize_t = syncTabel.getChunkSize();
		final long fileSize = syncSource.getObjectSize(luid);
		long count = increment.size();

		// incrementNext gives the position in the increment list from which sending starts.
		sendNum = syncTabel.incrementNext();

		while (sendNum < count) {
			
			SyncCmd syncCmd = new SyncCmd();
			syncCmd.setVerProtoTlv(new VerProtoTlv());

			String serverKey;
			try {
				serverKey = new String(syncTabel.getGuid(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new BuildException(e);
			}

			final ItemTlv itemTlv = new ItemTlv(new SourceTlv(luid, null),
					new TargetTlv(serverKey, null));

			// For example, with increment 1, 3, 4 and sendNum 1, chunk sequence 4 is sent.
			final int chunkSeq = increment.get((int) sendNum)+1;
			itemTlv.setChunkSeqTlv(new ChunkSeqTlv(chunkSeq));

			final int chunkNum = syncTabel.getChunkNum();
			itemTlv.setChunkNumTlv(new ChunkNumTlv(chunkNum));

			final int chunkSize;
			// The last listed chunk gets the rest of the file. For example, fileSize 2,500,000,
			// chunk size 1,000,000 and 3 chunks give 500,000 bytes.
			if (sendNum == (count - 1)) {
				chunkSize = (int)(fileSize - (chunkNum - 1) * chunkSize_t);
			} else {
				chunkSize = chunkSize_t;
			}

			itemTlv.setSizeTlv(new SizeTlv(fileSize));
			addItemBySyncType(syncCmd, itemTlv, syncTabel.getSyncType());
			int chunkOff = 0;
			int leaveMsgLen;

			// The data TLV holds no bytes; its declared length stands for the chunk content, which
			// is streamed after the header.
			byte[] data = new byte[0];
			final DataTlv dataTlv = new DataTlv(data, chunkSize, 0);
			dataTlv.setFlush(true);
			itemTlv.setDataTlv(dataTlv);
			itemTlv.setTlvDataLength(syncTabel.getChunkSize());

			final int msgLen = syncCmd.build(sendWsPointer);
			if (msgLen <= 0) {
				return false;
			}
			sendWsPointer.setDataLen(msgLen);
			// bodyOff is the length of the built message before the data body, and sendFlushMsg
			// sends that part first.
			final int bodyOff = msgLen - dataTlv.getTlvDataLength();

			// 分两阶段发送大SyncCmd包,先发包头,再分段发送数据体
			if (!communicationManage.sendFlushMsg(sendWsPointer,
					bodyOff, false))
				return false;

			// The chunk body is read and sent in slices no larger than maxMsgSize. For a
			// 1,000,000-byte chunk and a maxMsgSize of 400,000, the slices are 400,000, 400,000
			// and 200,000; a chunk that fits goes in one slice.
			while (chunkOff < chunkSize) {
				leaveMsgLen = chunkSize - chunkOff;
				if (chunkSize > maxMsgSize) {
					if (maxMsgSize <= leaveMsgLen) {
						leaveMsgLen = maxMsgSize;
					}
				} else {
					if (chunkSize <= leaveMsgLen) {
						leaveMsgLen = chunkSize;
					}
				}
				
				// chunkOff counts the bytes of this chunk already sent and is passed with
				// chunkSeq, so the source reads the next slice.
				data = syncSource.getItemContent(luid, chunkOff, chunkSeq, leaveMsgLen);
				chunkOff += leaveMsgLen;
				
				if (!communicationManage.sendMsgBody(data, 0, data.length))
					return false;
			}

			// Each chunk waits for its own status reply before the next one is sent.
			if (!communicationManage.receiveStatus(receiveWsPointer))
				return false;
			sendNum++;
		}
		
		return true;
	}

	/**
	 * Puts an item into the section that matches the operation, creating that section on first
	 * use. OPERTYPE_ALL shares the replace section, and any other type drops the item.
	 */
	private void addItemBySyncType(SyncCmd syncCmd, ItemTlv itemTlv, int syncType) {
		switch (syncType) {
		case SyncSource.OPERTYPE_ALL:
		case SyncSource.OPERTYPE_REPLACE:
			ReplaceTlv replaceTlv = syncCmd.getReplaceTlv();
			if (replaceTlv == null) {
				replaceTlv = new ReplaceTlv(new TargetTlv(
						syncSource.getSourceRemoteUri(), null));
				syncCmd.setReplaceTlv(replaceTlv);
			}
			replaceTlv.addItemTlv(itemTlv);
			break;
		case SyncSource.OPERTYPE_ADD:
			AddTlv addTlv = syncCmd.getAddTlv();
			if (addTlv == null) {
				addTlv = new AddTlv(new TargetTlv(
						syncSource.getSourceRemoteUri(), null));
				syncCmd.setAddTlv(addTlv);
			}
			addTlv.addItemTlv(itemTlv);
			break;
		case SyncSource.OPERTYPE_DELETE:
			DeleteTlv deleteTlv = syncCmd.getDeleteTlv();
			if (deleteTlv == null) {
				deleteTlv = new DeleteTlv(new TargetTlv(
						syncSource.getSourceRemoteUri(), null));
				syncCmd.setDeleteTlv(deleteTlv);
			}
			deleteTlv.addItemTlv(itemTlv);
			break;
		default:
			break;
		}
		return;
	}

	// 上传同步状态处理
	private void syncRspItemProcess(Vector<ItemTlv> rspItem) {
		List<SyncResState> syncState = new ArrayList<SyncResState>();
		
		for (int i = 0; i < rspItem.size(); i++) {
			ItemTlv itemTlv = rspItem.get(i);

			SyncResState syncResState = new SyncResState();
			String sourceRef = itemTlv.getSourceRefTlv().getSourceRef();
			LoEntry loEntry = syncList.getFileInfo(sourceRef);

			// The operation type comes from the upload table, not from the reply.
			byte syncType = (byte) loEntry.getSyncType();
			
			syncResState.setCmdType(syncType);
			syncResState.setSourceRef(sourceRef);
			// Each reply item counts as one more confirmed chunk for that file.
			loEntry.succeedChunkNumAdd(1);
			// Deletes are reported on every reply. Other items are reported only once isFinish
			// holds for the entry, and then with the finished flag set.
			if (syncType == SyncSource.OPERTYPE_DELETE) {
				syncState.add(syncResState);
			} else if (loEntry.isFinish()) {
				syncResState.setFinish(true);
				syncState.add(syncResState);
			}
		}

		if (syncState.size() > 0) {
			syncSource.processSyncState(syncState);
		}

		return;
	}

	// 从表下载删除操作
	private boolean downDeleteItemprocess(Vector<ItemTlv> syncItems) {
		if (syncItems != null) {
			for (int i = 0; i < syncItems.size(); i++) {
				ItemTlv itemTlv = syncItems.get(i);
				SyncItem syncItem = new SyncItem();
				// In download items the source is the server key and the target is the local key.
				String serverKey = itemTlv.getSourceTlv().getLocURITlv()
						.getLocURI();
				if (serverKey != null) {
					syncItem.setServerKey(serverKey);
				}
				String localKey = itemTlv.getTargetTlv().getLocURITlv()
						.getLocURI();
				if (localKey != null) {
					syncItem.setLocalKey(localKey);
				}
				syncItem.setOperType(SyncSource.OPERTYPE_DELETE);

				// Only items the source processed successfully get a state record; a failed item
				// is skipped without failing the message.
				if (syncSource.processSyncItem(syncItem)) {
					SyncState state = new SyncState();
					state.setChunkSeq(syncItem.getChunkSeq());
					state.setSourceRef(syncItem.getServerKey());
					syncStateList.add(state);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	// 从表下载添加/替换操作
	private boolean downAddRepItemProcess(Vector<ItemTlv> syncItems, int operType) {
		boolean result = true;
		if (syncItems != null) {
			for (int i = 0; i < syncItems.size(); i++) {
				ItemTlv itemTlv = syncItems.get(i);
				SyncItem syncItem = new SyncItem();
				syncItem.setOperType(operType);
				// A failed item is logged and the loop goes on, and the method still returns true.
				if (downAddRepItemParse(itemTlv, syncItem)) {
					String localKey = syncItem.getLocalKey();
					final int chunkNum = syncItem.getChunkNum();
					Log.info("recv chunk num:"+syncItem.getChunkSeq());
					// When the received chunk is the last one (sequence equals count), fileProcess
					// is called for the local key.
					if (chunkNum == syncItem.getChunkSeq())
						syncSource.fileProcess(localKey);
					SyncState state = new SyncState();
					state.setChunkSeq(syncItem.getChunkSeq());
					state.setSourceRef(syncItem.getServerKey());
					// Adds record the local key as the target reference; replaces leave it null.
					if (operType == SyncSource.OPERTYPE_ADD) {
						state.setTargetRef(syncItem.getLocalKey());
					} else {
						state.setTargetRef(null);
					}
					syncStateList.add(state);
				} else {
					Log.error("The download file process fail !");
				}
			}
			return result;
		} else {
			return false;
		}
	}

	// 从表下载添加操作具体执行：解析指令，写入文件数据
	private boolean downAddRepItemParse(ItemTlv itemTlv, SyncItem syncItem) {
		boolean processStatus = false;
		byte[] buf;
		int off;
		int rcvDataLen;
		ByteArrayPointer bp;
		long fileOff = 0;// 标记当前文件写入的偏移量
		int chunkNum = 0;
		int chunkSeq = 0;
		DataTlv dataTlv;

		// Every field is optional; a missing one leaves the item's defaults and the zero locals in
		// place.
		ChunkNumTlv chunkNumTlv = itemTlv.getChunkNumTlv();
		if (chunkNumTlv != null) {
			chunkNum = chunkNumTlv.getChunkNum();
			syncItem.setChunkNum(chunkNum);
		}

		ChunkSeqTlv chunkSeqTlv = itemTlv.getChunkSeqTlv();
		if (chunkSeqTlv != null) {
			chunkSeq = chunkSeqTlv.getChunkSeq();
			syncItem.setChunkSeq(chunkSeq);
		}

		SizeTlv sizeTlv = itemTlv.getSizeTlv();
		long size = 0;
		if (sizeTlv != null) {
			size = sizeTlv.getSize();
			syncItem.setSize(size);
		}
		
		SourceTlv sourceTlv = itemTlv.getSourceTlv();

		if (sourceTlv != null) {
			String serverKey = sourceTlv.getLocURITlv().getLocURI();
			if (serverKey != null) {
				syncItem.setServerKey(serverKey);
			}
		}

		TargetTlv targetTlv = itemTlv.getTargetTlv();

		if (targetTlv != null) {
			String localKey = targetTlv.getLocURITlv().getLocURI();
			if (localKey != null) {
				syncItem.setLocalKey(localKey);
			}
		}
		syncItem.setOperType(syncItem.getOperType());
		bp = new ByteArrayPointer();

		dataTlv = itemTlv.getDataTlv();

		if (dataTlv != null) {
			buf = dataTlv.getValue();
			off = dataTlv.getValOff();
			bp.setpPointer(buf);
			bp.setDataOff(off);
			// In the flash receive state, the first data part runs to the end of the received
			// buffer; otherwise it uses the TLV's own data length.
			if (communicationManage.getReceiveState() == TransportAgent.RECEIVESTATE_FLASH) {
				bp.setDataLen(buf.length - off);
			} else {
				bp.setDataLen(dataTlv.getTlvDataLength());
			}
			syncItem.setContent(bp);
			long chunkSize;
			// The write offset is chunkSize times (chunkSeq - 1). Files at or below 6553600 bytes
			// use MIN_CHUNK_SIZE, and larger ones use size / chunkNum; for example, size
			// 10,000,000, 4 chunks and chunkSeq 3 give an offset of 5,000,000.
			if (size <= 6553600)
				chunkSize = TalreRioConstant.MIN_CHUNK_SIZE;
			else
				chunkSize = size / chunkNum;
			fileOff = chunkSize * (chunkSeq - 1);
			syncItem.setFileOff(fileOff);
			// fileOff now points past the first part, which is where the next received part is
			// written.
			fileOff += bp.getDataLen();
			processStatus = syncSource.processSyncItem(syncItem);
		} else {
			Log.debug("received an empty package .....");
		}
		// 继续读取剩余数据直到接收完成

		while (communicationManage.getReceiveState() != TransportAgent.RECEIVESTATE_DONE) {
			// Reading continues until the transport reports RECEIVESTATE_DONE, and each part is
			// written at the running offset. After a failed write the rest is still read but not
			// written, and a receive of 0 or less stops the loop with false.
			rcvDataLen = communicationManage.receiveData(receiveWsPointer);
			if (rcvDataLen <= 0) {
				Log.error("receive error !");
				processStatus = false;
				break;
			}
			if (processStatus) {
				bp.setpPointer(receiveWsPointer.getpPointer());
				bp.setDataOff(0);
				bp.setDataLen(rcvDataLen);
				syncItem.setContent(bp);
				syncItem.setFileOff(fileOff);
				fileOff += rcvDataLen;
				processStatus = syncSource.processSyncItem(syncItem);
				continue;
			} else {
				Log.error("large file download process error !");
			}
		}
		return processStatus;
	}

}
