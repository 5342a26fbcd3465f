package ohi.andre.txtlauncher;

/**
 * Its text is the app name and its secondary text is the package name used for launching.
 */
class AppLabel implements Item {

	AppInfo info;
	
	public AppLabel(AppInfo app) {
		
		this.info = app;
		
	}
	
	@Override
	public boolean isSectionHeader() {
		return false;
	}

	@Override
	public String getText() {
		return info.appName.toString();
	}

	@Override
	public String getSecondaryText() {
		return info.appPackage.toString();
	}

	@Override
	public int getViewResource() {
		return R.layout.list_item;
	}

	/**
	 * Compares case-insensitively. A name that is a prefix of the other comes first, so "Map"
	 * comes before "Maps". The argument must be an AppLabel.
	 */
	@Override
	public int comeBefore(Item another) {
		int i = 0;
		
		String thisString = (this.info.appName.toString()).toUpperCase();
		String anotherString = (((AppLabel) another).info.appName.toString()).toUpperCase();
		
		for(int count = 0; count < thisString.length() && count < anotherString.length(); count++) {
			if(thisString.charAt(count) < anotherString.charAt(count)) {
				i = -1;
				break;
			}
			
			else if(thisString.charAt(count) > anotherString.charAt(count)) {
				i = 1;
				break;
			}
		}
		
		if(i == 0) i = thisString.length() - anotherString.length();
		
		return i;
	}

	@Override
	public String toString() {
		return this.info.appName.toString();
	}
}
