package com.telvatix.common.http.task;

/**
 * One cloud clipboard entry: text, or a picture URL when type is Status.CLICKBOARD_TYPE_PIC.
 */
public class ClipBoard {

	private String text;
	private int type;
	private long createtime;
	private long updatetime;

	public String getText() {
		return text;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
}
