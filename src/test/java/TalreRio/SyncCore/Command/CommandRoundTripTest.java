/*
 * Builds each command from known TLVs into bytes, checks its head, parses it into a fresh command
 * and compares the fields read with those written. The helpers treat a message as a 2-byte head
 * followed by TLVs, each with a 5-byte header whose bytes 1 to 4 hold the data length; cutShort
 * and noVerProto walk the message that way. assertBroken feeds two damaged copies and expects
 * ParseException from each. SyncCmd differs: its cut copy still parses, with the last group
 * dropped.
 */
package TalreRio.SyncCore.Command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.AddTlv;
import TalreRio.SyncCore.Command.CommandBuilder.CanDeltaSyncTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ChunkNumTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ChunkSeqTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ChunkSizeTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ChunkSumTlv;
import TalreRio.SyncCore.Command.CommandBuilder.CmdTlv;
import TalreRio.SyncCore.Command.CommandBuilder.CredTlv;
import TalreRio.SyncCore.Command.CommandBuilder.DataTlv;
import TalreRio.SyncCore.Command.CommandBuilder.DeleteTlv;
import TalreRio.SyncCore.Command.CommandBuilder.EndTlv;
import TalreRio.SyncCore.Command.CommandBuilder.FinalTlv;
import TalreRio.SyncCore.Command.CommandBuilder.IsExistTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ItemTlv;
import TalreRio.SyncCore.Command.CommandBuilder.PageNumTlv;
import TalreRio.SyncCore.Command.CommandBuilder.PageSeqTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ReciveStateTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ReplaceTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ResultsTlv;
import TalreRio.SyncCore.Command.CommandBuilder.SizeTlv;
import TalreRio.SyncCore.Command.CommandBuilder.SourceRefTlv;
import TalreRio.SyncCore.Command.CommandBuilder.SourceTlv;
import TalreRio.SyncCore.Command.CommandBuilder.StatusTlv;
import TalreRio.SyncCore.Command.CommandBuilder.TargetRefTlv;
import TalreRio.SyncCore.Command.CommandBuilder.TargetTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import java.util.Arrays;
import java.util.Vector;
import java.util.function.Supplier;

import org.junit.Test;

/**
 * Each command family with both a builder and a parser: a built message parses back with the same
 * fields; without its version TLV, or cut inside its last TLV's header, the parser throws
 * ParseException.
 */
public class CommandRoundTripTest {

	/**
	 * 4096 bytes gives room for every message built here. build returns the length it wrote, and
	 * the copy drops the unused tail so the helpers can walk up to msg.length.
	 */
	private static byte[] build(BaseCommand cmd) {
		byte[] buf = new byte[4096];
		int len = cmd.build(new ByteArrayPointer(buf, buf.length, 0));
		return Arrays.copyOf(buf, len);
	}

	/**
	 * Returns the same command, so a test can chain a getter onto the parse.
	 */
	private static <T extends BaseCommand> T parse(T cmd, byte[] msg) {
		cmd.parse(new ByteArrayPointer(msg, msg.length, 0));
		return cmd;
	}

	/** The message cut 2 bytes into the header of its last top-level TLV. */
	private static byte[] cutShort(byte[] msg) {
		// Starts just after the 2-byte head. last records the offset of each TLV visited, so when
		// off passes the end it holds the last top-level TLV.
		int off = 2, last = 2;
		while (off < msg.length) {
			last = off;
			// Skips the 5-byte header plus the data length read from header bytes 1 to 4. For
			// example, a TLV at offset 2 with length 3 puts the next one at 10.
			off += 5 + byteArrayUtil.byteArrayToInt(msg, off + 1);
		}
		// Keeping last+2 bytes ends the message two bytes into that header, inside its length
		// field, so the parser cannot learn that TLV's size.
		return Arrays.copyOf(msg, last + 2);
	}

	/** The message without its version TLV (the first TLV after the 2-byte head). */
	private static byte[] noVerProto(byte[] msg) {
		// The version TLV starts at offset 2, so its length field begins at 3 and the TLV ends at
		// 7 plus that length. A length of 1 gives end 8.
		int end = 2 + 5 + byteArrayUtil.byteArrayToInt(msg, 3);
		// The result keeps the 2-byte head and everything from end onward, so it is end-2 bytes
		// shorter than msg.
		byte[] out = new byte[msg.length - end + 2];
		System.arraycopy(msg, 0, out, 0, 2);
		System.arraycopy(msg, end, out, 2, msg.length - end);
		return out;
	}

	/**
	 * Each cmd.get() yields a fresh command, so state left by one broken message cannot affect the
	 * next. Any exception other than ParseException escapes and fails the test.
	 */
	private static void assertRejected(Supplier<? extends BaseCommand> cmd, byte[]... bad) {
		for (byte[] msg : bad) {
			try {
				parse(cmd.get(), msg);
				fail("parsed a broken message");
			} catch (ParseException expected) {
			}
		}
	}

	/**
	 * The no-version copy is tried first, then the cut copy, each with its own fresh command.
	 */
	private static void assertBroken(Supplier<? extends BaseCommand> cmd, byte[] msg) {
		assertRejected(cmd, noVerProto(msg), cutShort(msg));
	}

	@Test
	public void syncInitResp() {
		StatusTlv status = new StatusTlv();
		// Alert command 7 carries status 1 and one item whose data byte is 5. Command 8 carries
		// status 8 and has no items.
		CmdTlv alert = new CmdTlv((byte) 7, new byte[] { 1 });
		alert.addItemTlv(new ItemTlv(null, new SourceRefTlv("contact"), new DataTlv(new byte[] { 5 })));
		status.addCmdTlv(alert);
		status.addCmdTlv(new CmdTlv((byte) 8, new byte[] { 8 }));
		SyncInitRespCmd cmd = new SyncInitRespCmd(TalreRioConstant.ENCODE_NONE);
		cmd.setVerProtoTlv(new VerProtoTlv());
		cmd.setStatusTlv(status);
		byte[] msg = build(cmd);

		// checkHead must accept the head of a message this builder produced.
		assertTrue(SyncInitRespCmd.checkHead(new ByteArrayPointer(msg, msg.length, 0)));
		SyncInitRespCmd back = parse(new SyncInitRespCmd(), msg);
		// getAlertCmdResp gives the status byte of the command with that code, and -1 for a code
		// absent from the message, as 9 is here.
		assertEquals(1, back.getAlertCmdResp((byte) 7));
		assertEquals(5, back.getItemResp((byte) 7).get(0).getDataTlv().getByte());
		assertEquals(8, back.getAlertCmdResp((byte) 8));
		assertEquals(-1, back.getAlertCmdResp((byte) 9));
		assertBroken(SyncInitRespCmd::new, msg);
	}

	@Test
	public void syncResp() {
		StatusTlv status = new StatusTlv();
		// The first item has a target ref and 4-byte int data 3. The second has no target ref, to
		// show that an absent optional TLV comes back as null.
		status.addItemTlv(new ItemTlv(new TargetRefTlv("L1"), new SourceRefTlv("S1"),
				new DataTlv(byteArrayUtil.intToByteArray(3))));
		status.addItemTlv(new ItemTlv(null, new SourceRefTlv("S2"), new DataTlv(new byte[] { 1 })));
		SyncRespCmd cmd = new SyncRespCmd(TalreRioConstant.ENCODE_NONE);
		cmd.setVerProtoTlv(new VerProtoTlv());
		cmd.setStatusTlv(status);
		byte[] msg = build(cmd);

		assertTrue(SyncRespCmd.checkHead(new ByteArrayPointer(msg, msg.length, 0)));
		Vector<ItemTlv> items = parse(new SyncRespCmd(), msg).getSyncRespItems();
		assertEquals(2, items.size());
		assertEquals("S1", items.get(0).getSourceRefTlv().getSourceRef());
		assertEquals("L1", items.get(0).getTargetRefTlv().getTargetRef());
		assertEquals(3, items.get(0).getDataTlv().getInt());
		assertEquals("S2", items.get(1).getSourceRefTlv().getSourceRef());
		assertNull(items.get(1).getTargetRefTlv());
		assertBroken(SyncRespCmd::new, msg);
	}

	@Test
	public void sync() {
		// One add, one replace and one delete group, all aimed at the contact target. The add item
		// has chunk count 1, sequence 1 and vCard text as its data.
		AddTlv add = new AddTlv(new TargetTlv("contact", null));
		add.addItemTlv(new ItemTlv(null, new SourceTlv("a1", null), null, new ChunkNumTlv(1),
				new ChunkSeqTlv(1), null, null, new DataTlv("BEGIN:VCARD\r\nFN:Ann\r\n".getBytes())));
		ReplaceTlv replace = new ReplaceTlv(new TargetTlv("contact", null));
		replace.addItemTlv(new ItemTlv(new TargetTlv("L2", null), new SourceTlv("S2", null), null, null,
				null, new SizeTlv(2), null, new DataTlv(new byte[] { 'h', 'i' })));
		DeleteTlv delete = new DeleteTlv(new TargetTlv("contact", null));
		delete.addItemTlv(new ItemTlv(new SourceTlv("S3", null), new TargetTlv("L3", null)));
		SyncCmd cmd = new SyncCmd(TalreRioConstant.ENCODE_NONE);
		cmd.setVerProtoTlv(new VerProtoTlv());
		cmd.setAddTlv(add);
		cmd.setReplaceTlv(replace);
		cmd.setDeleteTlv(delete);
		byte[] msg = build(cmd);

		assertTrue(SyncCmd.checkHead(new ByteArrayPointer(msg, msg.length, 0)));
		SyncCmd back = parse(new SyncCmd(), msg);
		// Rebuilding the parsed command must reproduce the message byte for byte. The parse must
		// therefore keep every TLV it read, in a form that builds identically.
		assertArrayEquals(msg, build(back));
		ItemTlv a = back.getAddItem().get(0);
		assertEquals("contact", back.getAddTlv().getTargetTlv().getLocURITlv().getLocURI());
		assertEquals("a1", a.getSourceTlv().getLocURITlv().getLocURI());
		assertEquals(1, a.getChunkNumTlv().getChunkNum());
		assertEquals(1, a.getChunkSeqTlv().getChunkSeq());
		assertEquals("BEGIN:VCARD\r\nFN:Ann\r\n", a.getDataTlv().getString());
		ItemTlv r = back.getReplaceItem().get(0);
		assertEquals("L2", r.getTargetTlv().getLocURITlv().getLocURI());
		assertEquals(2, r.getSizeTlv().getSize());
		assertEquals("hi", r.getDataTlv().getString());
		ItemTlv d = back.getDeleteItem().get(0);
		assertEquals("S3", d.getSourceTlv().getLocURITlv().getLocURI());
		assertEquals("L3", d.getTargetTlv().getLocURITlv().getLocURI());

		// the groups are optional: a delete group cut short is left out, the others stay
		back = parse(new SyncCmd(), cutShort(msg));
		// Delete is the last group built, so cutShort cuts into its header. The replace group
		// before it still parses whole.
		assertNull(back.getDeleteItem());
		assertEquals(1, back.getReplaceItem().size());
		// Only the copy without its version TLV must still be rejected, since the cut copy was
		// shown above to parse.
		assertRejected(SyncCmd::new, noVerProto(msg));
	}

	@Test
	public void chunkChildren() {
		AddTlv add = new AddTlv(new TargetTlv("photo", null));
		// Besides chunk count 3 and sequence 2, this item carries a size of 250000 and a chunk
		// checksum, two child TLVs the sync test does not use.
		add.addItemTlv(new ItemTlv(null, new SourceTlv("a.jpg", null), null, new ChunkNumTlv(3), new ChunkSeqTlv(2),
				new SizeTlv(250000), new ChunkSumTlv("c2".getBytes()), new DataTlv("xy".getBytes())));
		SyncCmd cmd = new SyncCmd(TalreRioConstant.ENCODE_NONE);
		cmd.setVerProtoTlv(new VerProtoTlv());
		cmd.setAddTlv(add);
		ItemTlv back = parse(new SyncCmd(), build(cmd)).getAddItem().get(0);
		assertEquals("c2", new String(back.getChunksumTlv().getCopyValue()));
		assertEquals("xy", back.getDataTlv().getString());

		// The ChunkSizeTlv is written into its own buffer and read back with toTypedTlvObj,
		// outside any command.
		byte[] size = new byte[13];
		new ChunkSizeTlv(100000).toByteArray(size, 0);
		assertEquals(100000, ChunkSizeTlv.toTypedTlvObj(new ByteArrayPointer(size, size.length, 0)).getChunkSize());
	}

	/** A container's data length, asked before it is sized or written, is what it then writes. */
	@Test
	public void dataLengthBeforeBuild() {
		CmdTlv alert = new CmdTlv((byte) 7, new byte[] { 1 });
		alert.addItemTlv(new ItemTlv(null, new SourceRefTlv("contact"), new DataTlv(new byte[] { 5 })));
		// Three containers are checked: an alert command with a nested item, a credential, and an
		// item holding source, target, chunk count and chunk size with its last child null.
		TLV[] built = { alert, new CredTlv("1", "b64", new byte[] { 1, 2 }), new ItemTlv(new SourceTlv("a.jpg", null),
				new TargetTlv("g1", null), new ChunkNumTlv(3), new ChunkSizeTlv(100000), null) };
		for (TLV t : built) {
			// toByteArray must write exactly getTlvLength bytes, and the data length must be that
			// figure minus the 5-byte header. For example, 20 bytes written means 15 data bytes.
			int data = t.getTlvDataLength();
			byte[] buf = new byte[t.getTlvLength()];
			assertEquals(buf.length, t.toByteArray(buf, 0));
			assertEquals(buf.length - 5, data);
		}
	}

	@Test
	public void syncFinal() {
		// The no-argument constructor and the ENCODE_NONE one must each produce a message that
		// parses, and each must be rejected the same way when broken.
		for (SyncFinalCmd cmd : new SyncFinalCmd[] { new SyncFinalCmd(), new SyncFinalCmd(TalreRioConstant.ENCODE_NONE) }) {
			cmd.setVerProtoTlv(new VerProtoTlv());
			cmd.setFinalTlv(new FinalTlv());
			byte[] msg = build(cmd);

			assertTrue(SyncFinalCmd.checkHead(new ByteArrayPointer(msg, msg.length, 0)));
			// The FinalTlv set before building must come back as a true flag.
			assertTrue(parse(new SyncFinalCmd(), msg).getIsSyncFianl());
			assertBroken(SyncFinalCmd::new, msg);
		}
	}

	@Test
	public void reciveResp() {
		ReciveResp cmd = new ReciveResp(TalreRioConstant.ENCODE_NONE);
		cmd.setVerProtoTlv(new VerProtoTlv());
		cmd.setReciveStateTlv(new ReciveStateTlv(TalreRioConstant.STATE_RECIVEDATA_SUCESS));
		byte[] msg = build(cmd);

		assertTrue(ReciveResp.checkHead(new ByteArrayPointer(msg, msg.length, 0)));
		// The state passed to ReciveStateTlv must be read back unchanged.
		assertEquals(TalreRioConstant.STATE_RECIVEDATA_SUCESS, parse(new ReciveResp(), msg).getReciveState());
		assertBroken(ReciveResp::new, msg);
	}

	@Test
	public void infoMatchResp() {
		ItemTlv item = new ItemTlv(new SourceTlv("/DCIM/a.jpg", null), new DataTlv("g42".getBytes()),
				new SizeTlv(70000));
		// The two flag TLVs are set after construction and must come back with the values 2 and 1
		// alongside the source, data and size.
		item.setIsExistTlv(new IsExistTlv((byte) 2));
		item.setCanDeltaSyncTlv(new CanDeltaSyncTlv((byte) 1));
		StatusTlv status = new StatusTlv();
		status.addItemTlv(item);
		InfoMatchRespCmd cmd = new InfoMatchRespCmd(TalreRioConstant.ENCODE_NONE);
		cmd.setVerProtoTlv(new VerProtoTlv());
		cmd.setStatusTlv(status);
		byte[] msg = build(cmd);

		assertTrue(InfoMatchRespCmd.checkHead(new ByteArrayPointer(msg, msg.length, 0)));
		ItemTlv back = parse(new InfoMatchRespCmd(), msg).getStatuTlvItemTlvs().get(0);
		assertEquals("/DCIM/a.jpg", back.getSourceTlv().getLocURITlv().getLocURI());
		assertEquals(2, back.getIsExistTlv().getIsExist());
		assertEquals(1, back.getCanDeltaSyncTlv().getCanDeltaSync());
		assertEquals("g42", back.getDataTlv().getString());
		assertBroken(InfoMatchRespCmd::new, msg);
	}

	@Test
	public void searchInfoResp() {
		// Results for the contact target with page count 3 and page sequence 2, holding one item
		// keyed k1 and no size.
		ResultsTlv results = new ResultsTlv(new TargetRefTlv("contact"), new PageNumTlv(3), new PageSeqTlv(2));
		results.addItemTlv(new ItemTlv(new SourceTlv("k1", null), new DataTlv("FN:Ann".getBytes()), null));
		SearchInfoRespCmd cmd = new SearchInfoRespCmd(TalreRioConstant.ENCODE_NONE);
		cmd.setVerProtoTlv(new VerProtoTlv());
		cmd.setResultsTlv(results);
		byte[] msg = build(cmd);

		assertTrue(SearchInfoRespCmd.checkHead(new ByteArrayPointer(msg, msg.length, 0)));
		ResultsTlv back = parse(new SearchInfoRespCmd(), msg).getResultsTlv();
		assertEquals(3, back.getPageNumTlv().getPageNum());
		assertEquals(2, back.getPageSeqTlv().getPageSeq());
		// getFirstItemTlv returns the only item added.
		assertEquals("FN:Ann", back.getFirstItemTlv().getDataTlv().getString());
		assertBroken(SearchInfoRespCmd::new, msg);
	}

	@Test
	public void sessionComplete() {
		SessionCompleteCmd cmd = new SessionCompleteCmd(TalreRioConstant.ENCODE_NONE);
		cmd.setVerProtoTlv(new VerProtoTlv());
		cmd.setEndTlv(new EndTlv());
		byte[] msg = build(cmd);

		assertTrue(SessionCompleteCmd.checkHead(new ByteArrayPointer(msg, msg.length, 0)));
		// The EndTlv set before building must come back as isEndSession true.
		assertTrue(parse(new SessionCompleteCmd(), msg).isEndSession());
		assertBroken(SessionCompleteCmd::new, msg);
	}
}
