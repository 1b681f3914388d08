package TalreRio.DataStoreManager;

import java.util.ArrayList;

/**
 * One page of search result ids; pageNum is the total page count and pageSeq this page's position.
 */
public class SearchResults {
	
	// The total number page for this search
	private int pageNum;
	// The current page sequence for this batch
	private int pageSeq;
	
	// 用于记录查询结果ID的集合
	private ArrayList<String> items = new ArrayList<String>();
	
	// 记录查询Item所属的数据源类型
    private String targetRef;
    
    public void setTargetRef(String targetRef) {
        this.targetRef = targetRef;
    }

    public String getTargetRef() {
        return targetRef;
    }

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageSeq(int pageSeq) {
		this.pageSeq = pageSeq;
	}

	public int getPageSeq() {
		return pageSeq;
	}
	
	public void addItem(String item)
	{
		items.add(item);
	}
	
	/**
	 * Returns the live list, so changes made by callers affect this result.
	 */
	public ArrayList<String> getItems()
	{
		return items;
	}
	
}
