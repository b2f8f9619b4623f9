/*
 * Lists one page of saved articles: it reads every article stored for the current user from the
 * local database, keeps those whose mid matches its own, and shows them in a slide-expandable
 * list. showArticles is the one list that the adapter, the row delete button and showDeleteDialog
 * all read and change. Each delete removes the article from the database first, then from
 * showArticles, and notifyDataSetChanged redraws the list. The list is built in onCreateView, so
 * the row action and showDeleteDialog need the view to exist.
 */
package com.brameria.unionpay.stow.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.unionpay.R;
import com.brameria.unionpay.application.SoftApplication;
import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.framework.spfs.SharedPrefHelper;
import com.brameria.unionpay.subscription.bean.PhoneArticle;
import com.brameria.unionpay.widget.CustomDialog;
import com.brameria.unionpay.widget.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class StowFragment extends Fragment {
    /**
     * articles holds all of the user's articles for every mid, and showArticles holds only the
     * ones this page lists.
     */
    private List<PhoneArticle> articles;
    private List<PhoneArticle> showArticles;
    private ActionSlideExpandableListView lv_articles;
    private StowArticlesAdapter articlesAdapter;
    private SQLiteDatabase db;
    private AppDataBaseHelper dbHelper;// 文章推送本地数据库
    private SoftApplication softApplication;
    private SharedPrefHelper prefHelper;
    private int mid;

    /**
     * Must be called before the fragment is added, because the filter reads it when the view is
     * created. The value is also kept in the arguments, so a fragment the system recreates keeps it.
     */
    public void setMid(int mid) {
        this.mid = mid;
        Bundle args = new Bundle();
        args.putInt("mid", mid);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        dbHelper = AppDataBaseHelper.getInstance(getActivity());
        db = dbHelper.getWritableDatabase();
        softApplication = (SoftApplication) getActivity().getApplicationContext();
        prefHelper = SharedPrefHelper.getInstance(getActivity());
        // The value in the arguments overrides the field, so a fragment that the system rebuilds
        // without a call to setMid still gets its mid back.
        if (getArguments() != null) {
            mid = getArguments().getInt("mid");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 加载布局
        View rootView = inflater.inflate(R.layout.stow_fragment, container, false);

        lv_articles = (ActionSlideExpandableListView) rootView.findViewById(R.id.lv_stow);

        articlesAdapter = new StowArticlesAdapter();

        articles = new ArrayList<PhoneArticle>();
        // Uses the same user key as StowListActivity, with "nUser" when nobody is signed in.
        articles = dbHelper.getArticleList(db, softApplication.isLogin() ? prefHelper.getName() : "nUser");

        showArticles = new ArrayList<PhoneArticle>();
        // A page with mid 1 keeps only articles whose mid is 1; if none match, showArticles stays
        // empty and the list shows no rows.
        for (PhoneArticle article : articles) {
            if (article.mid == mid) {
                showArticles.add(article);
            }
        }

        // The same showArticles object is given to the list view and read by the adapter, so
        // removals made here show up in both.
        lv_articles.setShowArticles(showArticles);
        lv_articles.setContext(getActivity());
        lv_articles.setAdapter(articlesAdapter);
        lv_articles.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {

            @Override
            public void onClick(View listView, View buttonview, int position) {
                // The buttonA button of a row deletes that article from the database by user, id
                // and mid, all passed as strings. It is then removed from showArticles and the
                // list is redrawn.
                if (buttonview.getId() == R.id.buttonA) {
                    dbHelper.deleteArticle(db, softApplication.isLogin() ? prefHelper.getName() : "nUser", showArticles.get(position).id + "", showArticles.get(position).mid + "");
                    showArticles.remove(position);
                    articlesAdapter.notifyDataSetChanged();
                }
            }
        }, R.id.buttonA);
        return rootView;
    }

    public void showDeleteDialog(final int position, final int type) {
        final CustomDialog dialog = new CustomDialog(getActivity(), R.layout.exit_dialog, R.style.Theme_dialog);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 1 deletes only the article at position. Any other type, such as the 0 the
                // activity passes, deletes every article on this page one database call at a time
                // and then empties the list.
                if (type != 1) {
                    for (PhoneArticle pa : showArticles) {
                        dbHelper.deleteArticle(db, softApplication.isLogin() ? prefHelper.getName() : "nUser", pa.id + "", pa.mid + "");
                    }
                    showArticles.clear();
                } else {
                    dbHelper.deleteArticle(db, softApplication.isLogin() ? prefHelper.getName() : "nUser", showArticles.get(position).id + "", showArticles.get(position).mid + "");
                    showArticles.remove(position);
                }
                articlesAdapter.notifyDataSetChanged();
                // The dialog closes only after the database and the list have both been updated.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private class StowArticlesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return showArticles.size();
        }

        @Override
        public Object getItem(int position) {
            return showArticles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so the id of each later row shifts after a delete.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row view is inflated and its text views cached in a ViewHolder once; a
            // recycled row gets its holder back from the tag, which avoids repeated findViewById
            // calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.stow_article_item, null);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_updatetime = (TextView) convertView.findViewById(R.id.tv_updatetime);
                holder.tv_clickcount = (TextView) convertView.findViewById(R.id.tv_clickcount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A position past the end of showArticles leaves the recycled row's old text in place.
            if (showArticles != null && position < showArticles.size()) {
                PhoneArticle article = showArticles.get(position);
                if (article != null) {
                    holder.tv_title.setText(article.title);
                    holder.tv_content.setText(article.content);
                    holder.tv_content.setMaxLines(2);
                    // Drops the last two characters of updatetime, so a 10-character value shows
                    // its first 8. updatetime must be non-null and at least two characters long.
                    String updateTimeText = article.updatetime.substring(0, article.updatetime.length() - 2);
                    holder.tv_updatetime.setText(updateTimeText);
                    // Prefixing "" turns readcont into a String; a bare int would be taken by
                    // setText as a string resource id.
                    holder.tv_clickcount.setText("" + article.readcont);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_title;
            TextView tv_content;
            TextView tv_updatetime;
            TextView tv_clickcount;
        }
    }

}
