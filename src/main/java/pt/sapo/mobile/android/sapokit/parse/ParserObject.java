package pt.sapo.mobile.android.sapokit.parse;

/**
 * Result of a parse: whether it succeeded, the parsed object, and the error the service answered
 * with, if any.
 *
 * @param <T> type of the parsed object
 */
public class ParserObject<T> {

	/**
	 * All three start unset (false, null, null) until the parser fills them in.
	 */
	private boolean result;
	private T parsedObject;
	private String faultString;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public T getParsedObject() {
		return parsedObject;
	}

	public void setParsedObject(T parsedObject) {
		this.parsedObject = parsedObject;
	}

	public String getFaultString() {
		return faultString;
	}

	public void setFaultString(String faultString) {
		this.faultString = faultString;
	}
}
