/*
 * Renders a flat list of group headers (type 0) and app rows (type 1) for the reminder screen.
 * Each app row's toggle icon shows whether its package is in selectedPackages. A tap, when
 * notification listener access is granted, adds or removes the package both in that list and in
 * NotificationDao. Without that access, the tap opens the system notification listener settings
 * instead.
 */
package com.nortabex.flashlight.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortabex.flashlight.model.AppInfo;
import com.nortabex.flashlight.utils.AdHelper;
import com.nortabex.flashlight.utils.NotificationDao;
import com.nortabex.ledflash.flashlight.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Same list object the caller passed in; positions index straight into it.
     */
    private List<AppInfo> apps;//展示列表
    private Context context;
    /**
     * Holder most recently bound as an app row.
     */
    private AppViewHolder lastHolder;
    private final NotificationDao database;
    /**
     * Stored but never called by this adapter.
     */
    public SelectionListener listener;
    /**
     * Empty until setSelectedPackages replaces it with the caller's list.
     */
    private List<String> selectedPackages;//存放已经选中的应用的包名


    public interface SelectionListener {
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public AppListAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
        database = new NotificationDao(context);
        selectedPackages = new ArrayList<>();
    }

    //传入已经选中的应用包名（已经在数据库中的应用）
    public void setSelectedPackages(List<String> packages) {
        // Keeps the caller's list itself, so toggles made here change that list too.
        selectedPackages = packages;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // Only 0 and 1 can arrive, because getItemViewType maps every nonzero type to 1.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.am, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.ak, parent, false);
            holder = new AppViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Headers are told apart by their name: "other" gets R.string.az and any other name,
            // such as "use", gets R.string.b5.
            if (apps.get(position).getAppName().equals("other")) { //为other,则加载other组标题
                headerViewHolder.label.setText(R.string.az);
            } else { //不是other,则加载use组标题
                headerViewHolder.label.setText(R.string.b5);
            }

        } else if (holder instanceof AppViewHolder) {
            lastHolder = (AppViewHolder) holder;
            lastHolder.icon.setImageDrawable(apps.get(position).getIcon());
            lastHolder.name.setText(apps.get(position).getAppName());
            final String packageName = apps.get(position).getPackageName();

            //设置初始的选中状态
            if (selectedPackages.contains(packageName)) {
                lastHolder.toggle.setImageResource(R.mipmap.n);
            } else {
                lastHolder.toggle.setImageResource(R.mipmap.m);
            }

            // 列表点击事件
            lastHolder.toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfo appInfo = apps.get(position);
                    // Changes are made only while notification listener access is granted.
                    if (AdHelper.isNotificationListenerEnabled(context)) {
                        // A selected package is removed from both the list and the database; an
                        // unselected one is added to both.
                        if (selectedPackages.contains(packageName)) {
                            lastHolder.toggle.setImageResource(R.mipmap.m);
                            database.deleteByPackage(packageName);
                            selectedPackages.remove(packageName);
                        } else {
                            selectedPackages.add(packageName);
                            lastHolder.toggle.setImageResource(R.mipmap.n);
                            database.insert(appInfo);
                        }
                        Log.e("aa","点击的应用包名："+appInfo.getPackageName());
                        // Rebinds every row so all toggle icons match selectedPackages again.
                        notifyDataSetChanged();
                    } else {
                        // Opens the system screen for granting notification listener access; the
                        // selection stays as it was.
                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        context.startActivity(intent);
                    }
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks a header; any other value is treated as an app row.
        return apps.get(position).getType() == 0 ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        // Keeps the default id, so items have no stable ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }


    /**
     * Holder for a group title row, inflated from R.layout.am.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView label;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.g1);
        }

    }

    /**
     * Holder for an app row, inflated from R.layout.ak: icon, name and selection toggle.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        ImageView toggle;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.fy);
            toggle = (ImageView) itemView.findViewById(R.id.g0);
            name = (TextView) itemView.findViewById(R.id.fz);
        }

    }

}
