/*
 * Pairs an app's visible label with its package name.
 */
package ohi.andre.txtlauncher;

public class AppInfo implements Comparable<AppInfo> {
	
	static char NAME_PACKAGE_DIVIDER = '-';
	
	CharSequence appName, appPackage;
	
	public AppInfo(CharSequence appName, CharSequence appPackage) {
		this.appName = appName;
		this.appPackage = appPackage;
	}
	
	@Override
	public int compareTo(AppInfo another) {
		int i = 0;
		
		if(another.appName.charAt(0) < appName.charAt(0)) i = 1;
		else if(another.appName.charAt(0) > appName.charAt(0)) i = -1;
		
		return i;
	}

	@Override
	public String toString() {
		// Yields the name, a '-', then the package.
		return new StringBuilder().append(appName.toString()).append(NAME_PACKAGE_DIVIDER).append(appPackage).toString();
	}
}
