package com.android.wechat.redpacket.fafa;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 红包记录: 上面是红包个数和总金额, 下面每行一个红包(发红包的人, 时间, 金额)
 */
public class RedPacketLogActivity extends Activity {
    private CursorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hongbao_log_list);
        RedPacketLogDBHelper dbHelper = RedPacketLogDBHelper.getInstance(getApplicationContext());

        TextView totalTv = (TextView) findViewById(R.id.total);
        totalTv.setText(getString(R.string.total_format, dbHelper.getTotalCount(),
                dbHelper.getTotalValue() / 100f));

        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mAdapter = new CursorAdapter(this, dbHelper.queryAll(), 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return getLayoutInflater().inflate(R.layout.log_item, parent, false);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(RedPacketLogDBHelper.COLUMN_NAME));
                long date = cursor.getLong(cursor.getColumnIndexOrThrow(RedPacketLogDBHelper.COLUMN_DATE));
                int value = cursor.getInt(cursor.getColumnIndexOrThrow(RedPacketLogDBHelper.COLUMN_VALUE));
                ((TextView) view.findViewById(R.id.name)).setText(name);
                ((TextView) view.findViewById(R.id.date)).setText(df.format(new Date(date)));
                ((TextView) view.findViewById(R.id.value)).setText(getString(R.string.value_format, value / 100f));
            }
        };
        ((ListView) findViewById(R.id.list)).setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        // 关闭查询用的Cursor
        mAdapter.changeCursor(null);
        super.onDestroy();
    }
}
