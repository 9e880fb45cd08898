/*
 * Adapts the group list and menu map to an ExpandableListView. Each group name keys a list of
 * String[] rows, whose fields 0 to 3 are exposed by getChild, getAddress, getLabel and getTab. A
 * group whose first row has a tab field of "-1" reports no children, so it appears as a plain item
 * that the drawer's group click handles directly. Group rows show the name in bold, an arrow for
 * the expanded state, and an icon looked up by name among the drawable resources. Child rows show
 * field 0 on a fixed background color.
 */
package ca.belvalix.myuwindsormobile.android.fragment.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ca.belvalix.myuwindsormobile.android.R;

import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class CustomExpandableList extends BaseExpandableListAdapter {
    private List<String> iconList;
    private Activity context;
    private Map<String, List<String[]>> myBelvalixMenuCollections;
    private List<String> menus;

    private int position;

    private Integer[] imageId;

    public CustomExpandableList(Activity context, List<String> menus,
                                Map<String, List<String[]>> myBelvalixMenuCollections, List<String> iconList, Integer[] imageId, int position) {
        this.context = context;
        this.menus = menus;
        this.myBelvalixMenuCollections = myBelvalixMenuCollections;
        this.imageId = imageId;
        this.position = position;
        this.iconList = iconList;
    }

    /**
     * Field 0 is the text shown in the child row. The drawer also reads it when a child is tapped.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return myBelvalixMenuCollections.get(menus.get(groupPosition)).get(childPosition)[0];
    }

    public Object getLabel(int groupPosition, int childPosition) {
        return myBelvalixMenuCollections.get(menus.get(groupPosition)).get(childPosition)[2];
    }

    public Object getAddress(int groupPosition, int childPosition) {
        return myBelvalixMenuCollections.get(menus.get(groupPosition)).get(childPosition)[1];
    }

    public Object getTab(int groupPosition, int childPosition) {
        return myBelvalixMenuCollections.get(menus.get(groupPosition)).get(childPosition)[3];
    }

    /**
     * Ids are simply positions. hasStableIds returns true on that basis.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {


        final Object menu = getChild(groupPosition, childPosition);
        View rowView = convertView;
        int r = 0, g = 85, b = 137;

        LayoutInflater childInflater = context.getLayoutInflater();
        // replace with the child item layout
        if (rowView == null) {
            // A new row is inflated only when the list has no recycled row to give.
            rowView = childInflater.inflate(R.layout.child_item, null);
        }


        TextView item = (TextView) rowView.findViewById(R.id.icon_name);
        item.setText(menu.toString());

        // Every bound child gets this color. A row greyed by a tap returns to it whenever it is
        // bound again.
        rowView.setBackgroundColor(Color.rgb(r, g, b));


        return rowView;
    }

    public int getChildrenCount(int groupPosition) {
        int numberOfChildren = 0;
        // Only the first row's tab field is checked. For example, a group with three rows and tab
        // "2" has 3 children, while tab "-1" gives 0, so the group cannot expand.
        if (!getTab(groupPosition, 0).equals("-1")) {
            numberOfChildren = myBelvalixMenuCollections
                    .get(menus.get(groupPosition)).size();
        }
        return numberOfChildren;
    }

    public Object getGroup(int groupPosition) {
        return menus.get(groupPosition);
    }

    public Object getIcon(int groupPosition) {
        return iconList.get(groupPosition);
    }

    public int getGroupCount() {
        return menus.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String menuName = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_item,
                    null);
        }
        String tab = getTab(groupPosition, 0).toString();
        ImageView imageView = (ImageView) convertView.findViewById(R.id.img);

        TextView item = (TextView) convertView.findViewById(R.id.menu);
        ImageView view = (ImageView) convertView.findViewById(R.id.img_1);
        if (tab.equals("-1")) {
        }
        // The arrow follows isExpanded on every bind, so a recycled row never keeps another
        // group's arrow.
        view.setImageResource(isExpanded ? R.drawable.menuup : R.drawable.menudown);
        item.setTypeface(null, Typeface.BOLD);
        imageView.setImageResource(R.drawable.courses);
        // The icon name is lowercased to match resource naming, for example "Courses" becomes
        // "courses". It replaces the courses image set on the line above.
        imageView.setImageResource(getDrawable(context, getIcon(groupPosition).toString().toLowerCase()));
        item.setText(menuName);

        return convertView;
    }

    /**
     * Looks up a drawable's resource id by name in the app's own package. getIdentifier returns 0
     * when no drawable has that name. A null context or name fails the assertion with an
     * AssertionFailedError.
     */
    public static int getDrawable(Context context, String name) {
        Assert.assertNotNull(context);
        Assert.assertNotNull(name);
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * All children are selectable, so child taps reach the drawer's OnChildClickListener.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
