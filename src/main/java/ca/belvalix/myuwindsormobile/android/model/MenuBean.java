package ca.belvalix.myuwindsormobile.android.model;

/**
 * One visible entry of the drawer menu document, as read by MyBelvaLixXMLParser.
 */
public class MenuBean {
	private String head;
	private String sections;
	private String label;
	private String tab;
	private String address;
	private String title;
	private String icon;

	public String getHead() { return head; }
	public void setHead(String head) { this.head = head; }
	public String getSections() { return sections; }
	public void setSections(String sections) { this.sections = sections; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getTab() { return tab; }
	public void setTab(String tab) { this.tab = tab; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
}
