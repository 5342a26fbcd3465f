/*
 * A list row showing one upper-cased initial; it has no package, uses the header layout and
 * reports itself as a header.
 */
package ohi.andre.txtlauncher;

class SectionHeader implements Item {

	char header;
	
	public SectionHeader(String string) {
		
		// Keeps only the first character of the text, which therefore must be non-empty.
		header = string.toUpperCase().charAt(0);
		
	}
	
	@Override
	public boolean isSectionHeader() {
		return true;
	}

	@Override
	public String getText() {
		return String.valueOf(header);
	}

	@Override
	public String getSecondaryText() {
		return null;
	}

	@Override
	public int getViewResource() {
		return R.layout.list_header;
	}

	@Override
	public int comeBefore(Item another) {
		// Constant 1; the adapter removes headers before sorting, so this value plays no part in
		// the order.
		return 1;
	}

	@Override
	public String toString() {
		return String.valueOf(header);
	}
}
