/*
 * A mutable pair of a string key and an untyped value; both fields start null.
 */
package TalreRio.DataStoreManager;

public class KeyValuePair {

	private String key;
	private Object value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
