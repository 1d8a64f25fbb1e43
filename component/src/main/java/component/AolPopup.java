package component;

/**
 * A popup the server sent, waiting to be shown: its HTML, the "More Info" URL, the size hints
 * and the delay in seconds.
 */
class AolPopup {
	String data;
	String url;
	int widthHint;
	int heightHint;
	int delay;

	AolPopup(String data, String url, int widthHint, int heightHint, int delay) {
		this.data = data;
		this.url = url;
		this.widthHint = widthHint;
		this.heightHint = heightHint;
		this.delay = delay;
	}

	public String toString() {
		return "AolPopup[" + url + "," + widthHint + "x" + heightHint + ",delay=" + delay + "]";
	}
}
