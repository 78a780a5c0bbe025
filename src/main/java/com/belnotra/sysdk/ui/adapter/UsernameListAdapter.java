/*
 * Backs a list view of saved account records, where each row shows a username and its last-login
 * time, and every row except the first has a clear icon. Tapping that icon opens a confirm dialog.
 * On confirm, the record is deleted from the database by username and removed from the backing
 * list, and the list redraws. The listener is told when the list becomes empty.
 */
package com.belnotra.sysdk.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotra.sysdk.database.UserInfoDao;
import com.belnotra.sysdk.entity.UserInfoDaoEntity;
import com.belnotra.sysdk.utils.DateFormatUtils;
import com.belnotra.sysdk.utils.DialogUtils;
import com.belnotra.sysdk.utils.ResourceUtils;
import com.belnotra.sysdk.utils.ToastUtils;
import com.belnotra.sysdk.widget.CommonDialog;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class UsernameListAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because showConfirmDialog casts it to one before showing the dialog.
     */
    public Context mContext;
    public List<UserInfoDaoEntity> list;
    public OnDeleteAllListener listener;

    /**
     * The list is kept by reference, so removals made by this adapter also change the caller's
     * list.
     */
    public UsernameListAdapter(Context context, List<UserInfoDaoEntity> list, OnDeleteAllListener listener) {
        mContext = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift down by one for every row after a removed
        // entry.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VHolder vHolder;
        // A new row is inflated and its views looked up once; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            vHolder = new VHolder();
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "mw_item_more_username"), parent, false);
            vHolder.tvUsername = convertView.findViewById(ResourceUtils.getViewId(mContext, "mw_tv_username"));
            vHolder.tvTime = convertView.findViewById(ResourceUtils.getViewId(mContext, "mw_tv_time"));
            vHolder.ivUsernameClear = convertView.findViewById(ResourceUtils.getViewId(mContext, "mw_iv_username_clear"));
            convertView.setTag(vHolder);
        } else {
            vHolder = (VHolder) convertView.getTag();
        }
        UserInfoDaoEntity entity = list.get(position);
        vHolder.tvUsername.setText(entity.getUsername());
        // The last-login time is stored as a numeric string, and Long.parseLong throws
        // NumberFormatException if it is empty or not a number.
        vHolder.tvTime.setText("最后登录时间：" + DateFormatUtils.formatTimeStamp(Long.parseLong(entity.getLastLoginTime()), "yyyy-MM-dd HH:mm:ss"));
        vHolder.ivUsernameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //确认后删除选中项目 并刷新列表
                showConfirmDialog(position);
            }
        });
        // This is set on every bind because a recycled row may still carry the other state.
        // INVISIBLE keeps the icon's space, so the first record can't be deleted from this list.
        vHolder.ivUsernameClear.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    private void showConfirmDialog(final int position) {
        // The username is placed inside an HTML font tag in the dialog message, so it is shown in
        // the highlight colour.
        DialogUtils.showCommonDialog((Activity) mContext, "删除账号记录", "是否确认删除 <font color=\"#FA6400\">" + list.get(position).getUsername() + "</font>?", true, "确定", new Function2<TextView, CommonDialog, Unit>() {
            @Override
            public Unit invoke(TextView textView, CommonDialog commonDialog) {
                //删除并刷新列表 列表为空时通知监听者
                UserInfoDao userInfoDao = new UserInfoDao(mContext);
                // The database row is deleted while the entry is still in the list, because its
                // username is read from the list at this position before list.remove.
                userInfoDao.deleteByName(list.get(position).getUsername());
                userInfoDao.closeDataBase();
                list.remove(position);
                ToastUtils.showToast(mContext, "已删除！");
                notifyDataSetChanged();
                // The listener is called only after the last entry has been removed, not on each
                // deletion.
                if (list.isEmpty()) {
                    listener.onDeleteAll();
                }
                return null;
            }
        });
    }

    public static class VHolder {
        public TextView tvUsername;
        public TextView tvTime;
        public ImageView ivUsernameClear;
    }

    public interface OnDeleteAllListener {
        void onDeleteAll();
    }
}
