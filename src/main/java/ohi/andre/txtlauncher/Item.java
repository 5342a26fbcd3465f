/*
 * Row contract shared by app labels and section headers.
 */
package ohi.andre.txtlauncher;

interface Item {
	
	public boolean isSectionHeader();
	
	public String getText();
	
	public String getSecondaryText();
	
	public int getViewResource();
	
	public int comeBefore(Item another);
	
}
