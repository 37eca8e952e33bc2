/*
 * Lists the selectable app languages in a RecyclerView and applies the one the user picks. Titles
 * and language tags come from two parallel string arrays indexed by the same position. Binding
 * checks the row whose tag equals the stored language preference. It shows a top spacer on the
 * first row and a bottom spacer on the last row. Tapping a row's radio button or layout reads the
 * tag stored during binding, saves it, switches the resources' locale, broadcasts a change event
 * and records it for analytics.
 */
package com.dormero.cleaner.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.datacenter.DataCenter;
import com.dormero.cleaner.datacenter.MyContextWrapper;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

import java.util.Locale;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    private Context context = null;
    private String[] titles;
    /**
     * Must be at least as long as titles, because getItemCount uses titles.length and
     * onBindViewHolder indexes tags with the same position.
     */
    private String[] tags;

    public LanguageAdapter(Context context){
        this.context = context;
        titles = context.getResources().getStringArray(R.array.a);
        tags = context.getResources().getStringArray(R.array.b);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder( LayoutInflater.from(context).inflate(R.layout.bg, parent, false) );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTitle.setText( titles[position] );
        // The explicit else matters because recycled holders keep their previous checked state;
        // with distinct tags only the stored language's row ends up checked.
        if (PrefsManager.getInstance(context).getLanguage().equals(tags[position])){
            holder.mRadioBtn.setChecked(true);
        }else{
            holder.mRadioBtn.setChecked(false);
        }
        // With 5 rows, position 0 shows mTopView and position 4 shows mBomView; a list with one
        // row shows both.
        holder.mTopView.setVisibility( (position == 0) ? View.VISIBLE: View.GONE );
        holder.mBomView.setVisibility( (position == getItemCount() - 1) ? View.VISIBLE: View.GONE );

        // The tag is how onClick learns which language was chosen, since holders are reused for
        // different positions.
        holder.mClickLayout.setTag(tags[position]);
        holder.mRadioBtn.setTag(tags[position]);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.hu)
        TextView mTitle;

        @BindView(R.id.hs)
        TextView mTopView;

        @BindView(R.id.hw)
        TextView mBomView;

        @BindView(R.id.hv)
        RadioButton mRadioBtn;

        @BindView(R.id.ht)
        FrameLayout mClickLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
        @OnClick({R.id.hv, R.id.ht})
        public void onClick(View view) {
            String tag = (String) view.getTag();
            // Picking the language that is already stored does nothing, so no event or tracking
            // call fires.
            if (!PrefsManager.getInstance(context).getLanguage().equals(tag)) {
                PrefsManager.getInstance(context).setLanguage(tag);
                Resources _Resources = context.getResources();
                DisplayMetrics _DisplayMetrics = _Resources.getDisplayMetrics();
                Configuration _Configuration = _Resources.getConfiguration();
                Locale locale;
                // The tag "auto" selects the JVM default locale instead of a specific language.
                if (tag.equals("auto")){
                    locale = Locale.getDefault();
                }else {
                    locale = MyContextWrapper.toLocale(tag);
                }
                // Mutates the Configuration object held by this context's Resources, then applies
                // it together with the current display metrics.
                _Configuration.locale = locale;
                _Resources.updateConfiguration(_Configuration, _DisplayMetrics);
                // notify listeners that the language has changed
                DataCenter.sendEvent(18, 0L, null);
                EventTracker.getInstance(context).trackLanguageSet(tag);
            }
        }

    }
}
