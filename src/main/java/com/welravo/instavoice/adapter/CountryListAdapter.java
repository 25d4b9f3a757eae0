/*
 * Country picker rows with a flag, a name and, in some modes, a "+ISD" code. It also gives a
 * fast-scroll index over the letters A to Z. The mode picks the layout: 15 hides the code and
 * gives the name a weighted width, while 0 and 9 show the code. The section index ignores the
 * first five positions, and separators appear only at rows 0 and 5. A null list leaves the adapter
 * empty, with getCount returning 0.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TableRow;
import android.widget.TextView;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PrefixMatcher;

import java.util.ArrayList;

public class CountryListAdapter extends SafeBaseAdapter implements SectionIndexer {

    private Context rootContext = null;
    /**
     * Supplies both the 26 section labels and the letter tested for each section index.
     */
    private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private ArrayList<BaseBean> countries = null;
    private LayoutInflater inflater = null;
    private FileLogger logger = null;
    private String tag = "CountryListAdapter";
    /**
     * Only 15, 0 and 9 change the row layout. Any other value leaves the views as inflated or
     * recycled.
     */
    private int mode = -1;

    public CountryListAdapter(Context rootContext,
                              ArrayList<BaseBean> countries, int mode) {

        this.rootContext = rootContext;
        logger = new FileLogger();
        logger.setTag(tag);

        // With a null list, mode stays -1 and the inflater is never created. getItemView is then
        // never asked for a row because getCount is 0.
        if (countries == null) {
            if (Engine.debugLog)
                logger.logError("CountryListAdapter() : country list is null.");
        } else {
            this.countries = countries;
            this.mode = mode;
            inflater = LayoutInflater.from(rootContext);
        }
    }


    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {


        if (countries != null && countries.size() > 0) {
            CountryBean countryBean = (CountryBean) countries.get(position);
            String name = null;
            int isdCode = 0;
            String code = null;
            if (countryBean != null) {
                // The ISD code string must parse as an int, or Integer.parseInt throws
                // NumberFormatException.
                isdCode = Integer.parseInt(countryBean.getCountryISDCode());
                name = countryBean.getCountryName();
                code = countryBean.getCountryCode();
            }

            CountryViewHolder viewHolder = null;

            if (convertView == null) {

                viewHolder = new CountryViewHolder();
                convertView = inflater.inflate(R.layout.country_list, null);
                viewHolder.codeText = (TextView) convertView
                        .findViewById(R.id.tv_countrycode);
                viewHolder.codeText.setVisibility(View.VISIBLE);
                viewHolder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_countryname);

                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.flag = (ImageView) convertView
                        .findViewById(R.id.iv_flag);
                viewHolder.separator = (LinearLayout) convertView.findViewById(R.id.ll_sep);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (CountryViewHolder) convertView.getTag();
            }

            // Because mode is fixed per adapter, the layout changes made here carry over correctly
            // to recycled views.
            if (this.mode == 15) {
                viewHolder.codeText.setVisibility(View.GONE);
                viewHolder.nameText.setPadding((int) rootContext.getResources().getDimension(R.dimen.m05dp), 0, 0, 0);
                TableRow.LayoutParams param = new TableRow.LayoutParams(0,
                        TableRow.LayoutParams.MATCH_PARENT, 0.93f);
                viewHolder.nameText.setLayoutParams(param);
            } else if (this.mode == 0 || this.mode == 9) {
                viewHolder.codeText.setVisibility(View.VISIBLE);
                viewHolder.codeText.setText("+" + countryBean.getCountryISDCode());
            }

            // Plain "|" evaluates both sides, and the separator shows only at positions 0 and 5.
            boolean showSeparator = (
                    (position == 0))
                    | ((position == 5));

            if (showSeparator) {
                viewHolder.separator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.separator.setVisibility(View.GONE);
            }
            AppUtils.setImageForName(countryBean.getCountryCode(), viewHolder.flag);
            viewHolder.nameText.setText(name);
        } else {
            if (Engine.debugLog)
                logger.logError("getView() : country list is null.");
            // Returns no view when there are no countries.
            return null;
        }


        return convertView;
    }

    @Override
    public int getCount() {
        return countries == null ? 0 : countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Starts at the requested letter and steps back toward A. It returns the first index above 4
     * whose name's first character matches the letter under PrefixMatcher.isPrefixMatch. For
     * example, if no C country lies past index 4, B is tried, then A. If nothing matches, it
     * returns 0.
     */
    @Override
    public int getPositionForSection(int section) {

        // entries within the first five positions are never used as a section start
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                // Null beans and beans without a name are skipped.
                CountryBean bean = (CountryBean) getItem(j);
                if (bean != null && bean.getCountryName() != null) {
                    String name = String
                            .valueOf(bean.getCountryName().charAt(0));

                    String compare = String.valueOf(alphabet.charAt(i));

                    if (PrefixMatcher.isPrefixMatch(name, compare)) {
                        if (j > 4) {
                            return j;
                        }
                    }
                }

            }
        }
        return 0;
    }

    /**
     * Every position reports section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * A new 26-element array of single letters is built on every call.
     */
    @Override
    public Object[] getSections() {
        String[] sections = new String[alphabet.length()];
        for (int i = 0; i < alphabet.length(); i++) {
            sections[i] = String.valueOf(alphabet.charAt(i));
        }
        return sections;
    }
}
