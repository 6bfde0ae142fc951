/*
 * Stand-in for the FancyCoverFlow adapter at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter
 * (not served here): the cover views come from getCoverFlowItem, which getView hands over as is.
 */
package at.technikum.mti.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return getCoverFlowItem(position, convertView, parent);
    }

    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
