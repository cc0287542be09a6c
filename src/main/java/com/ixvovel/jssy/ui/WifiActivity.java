package com.ixvovel.jssy.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.constant.HtmlConst;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;

import org.horner.wifi.httpserver.ServerRunner;
import org.horner.wifi.util.ToastUtil;
import org.horner.wifi.util.Utils;

public class WifiActivity extends Activity implements View.OnClickListener {

    /**
     * Set in onCreate so the static handler can create books, show toasts and send broadcasts; it
     * stays null until then, and each new instance replaces it.
     */
    private static Activity mActivity;

    private Button button_wifi_address;
    private ImageView imageView_wifi_state;
    private TextView tv_wifi_prompt;

    private WifiStateReceiver wifiReceiver;
    private FileReceiver fileReceiver;

    /**
     * Static so the static handler can reach them; they are assigned in initView, so message codes
     * 1, 2 and 4 need the activity to have been created first.
     */
    private static View progress_layout;
    private static TextView tv_name;
    private static TextView tv_progress;
    private static ProgressBar progressBar;

    /**
     * Dispatches on msg.what: 0 starts the server, 1 shows the progress panel, 2 files the
     * received book, 4 updates the percentage, and other codes are ignored. Being static, it
     * outlives any single activity and uses whatever views the latest onCreate stored.
     */
    public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The ip in the bundle is only logged; the server is started on Constants.PORT
                // whatever the address is.
                case 0:
                    Bundle bundle = msg.getData();
                    Log.i("ip", bundle.getString("ip") + "");
                    ServerRunner.startServer(Constants.PORT);
                    break;
                // msg.obj is the file name; an empty name still shows the panel but leaves the
                // previous text in tv_name.
                case 1:
                    System.out.println("文件开始自动接收");
                    String file_name = (String) msg.obj;
                    progress_layout.setVisibility(View.VISIBLE);
                    if (!StringUtils.isEmpty(file_name)) {
                        tv_name.setText(file_name);
                    }
                    break;
                case 2:
                    try {
                        progress_layout.setVisibility(View.GONE);
                        // msg.obj must be a String array of name, id and temporary path in that
                        // order; a shorter array or another type throws and lands in the catch
                        // below.
                        String[] arr = (String[]) msg.obj;
                        String file_name2 = arr[0];
                        String file_id = arr[1];
                        String file_path = arr[2];
                        if (!StringUtils.isEmpty(file_name2)) {
                            // The extension test ignores case; a name ending in neither epub nor
                            // pdf is left where it is and still reaches the success log.
                            if (file_name2.toLowerCase().endsWith("epub")) {
                                // 书架图书
                                Book book = new Book();
                                book.mBookID = file_id;
                                book.mBookType = 12;
                                book.state = 2;
                                // The display name drops everything from the last dot, so
                                // Novel.v2.epub becomes Novel.v2.
                                book.mName = file_name2.substring(0, file_name2.lastIndexOf("."));
                                File file = new File(file_path);
                                // The target is base + id + /book/book.epub, so id 42 gives
                                // base42/book/book.epub; the base path has to end with a
                                // separator, otherwise the id merges into the last folder name and
                                // the check below refuses it.
                                String path = Constants.localbookbasepath + file_id + "/book/book.epub";
                                // An id containing .. or separators can resolve outside the base
                                // folder; such an id is refused before anything is created or
                                // moved.
                                if (!isInsideBookBase(path)) {
                                    throw new IOException("Invalid book id: " + file_id);
                                }
                                // Creates the id/book folder so renameTo has somewhere to move
                                // into; the mkdirs result is not checked, and a failure surfaces
                                // as a failed rename.
                                new File(path).getParentFile().mkdirs();
                                // renameTo reports failure by returning false rather than
                                // throwing, so the false is turned into an exception to reach the
                                // toast.
                                if (!file.renameTo(new File(path))) {
                                    throw new IOException("Rename failed: " + file_path);
                                }
                                book.mPath = path;
                                book.isLocal = "true";
                                // The record is created only after the file is at its final path,
                                // so mPath points at the moved file.
                                BookDataManager.createNewLocalBook(mActivity, book);
                                // 发送广播
                                Intent intent = new Intent();
                                intent.putExtra("book", book);
                                intent.setAction(Constants.ACTION_PROGRESS);
                                // The finished Book travels in the book extra of an
                                // ACTION_PROGRESS broadcast.
                                mActivity.sendBroadcast(intent);
                            } else if (file_name2.toLowerCase().endsWith("pdf")) {
                                Book book = new Book();
                                book.mBookID = file_id;
                                book.mBookType = 11;
                                book.state = 2;
                                book.mName = file_name2.substring(0, file_name2.lastIndexOf("."));
                                File file = new File(file_path);
                                String path = Constants.localbookbasepath + file_id + "/book/book.pdf";
                                if (!isInsideBookBase(path)) {
                                    throw new IOException("Invalid book id: " + file_id);
                                }
                                new File(path).getParentFile().mkdirs();
                                if (!file.renameTo(new File(path))) {
                                    throw new IOException("Rename failed: " + file_path);
                                }
                                book.mPath = path;
                                book.isLocal = "true";
                                BookDataManager.createNewLocalBook(mActivity, book);
                                // 发送广播
                                Intent intent = new Intent();
                                intent.putExtra("book", book);
                                intent.setAction(Constants.ACTION_PROGRESS);
                                mActivity.sendBroadcast(intent);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, including a refused id or failed rename, ends here with a
                        // toast, and the break skips the success log. A file that was already
                        // moved keeps its new path even if a later step fails.
                        ToastUtil.showShortToast(mActivity, "文件接收失败");
                        break;
                    }

                    System.out.println("文件成功接收完毕");
                    break;
                case 4:
                    // msg.obj holds two longs; a negative first value leaves the text unchanged.
                    long[] array = (long[]) msg.obj;
                    long currentPosition = array[0];
                    long totalLength = array[1];
                    if (currentPosition >= 0) {
                        // The shown share is (total - current) / total: total 1000 and current 250
                        // give 0.75, formatted as 75%.
                        double percent = (double) (totalLength - currentPosition) / totalLength;
                        NumberFormat nt = NumberFormat.getPercentInstance();
                        nt.setMinimumFractionDigits(0);
                        tv_progress.setText(nt.format(percent));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Both paths are made canonical, resolving .. and symbolic links, before comparing, so
     * base/../x is compared as its real location. An IOException from canonicalisation goes to the
     * caller's catch.
     */
    private static boolean isInsideBookBase(String path) throws IOException {
        String base = new File(Constants.localbookbasepath).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/books2 from matching base
        // /data/books; the base folder itself also fails, since it lacks the separator.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_layout);
        mActivity = this;
        // Collects the whole asset before decoding, so a UTF-8 character split across two
        // 1024-byte reads still decodes intact; a read failure only prints the trace and leaves
        // HtmlConst.HTML_STRING unchanged.
        try (InputStream inputStream = getAssets().open("index.html")) {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                sb.write(buffer, 0, len);
            }
            HtmlConst.HTML_STRING = sb.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        initView();

        // The network and Wi-Fi state actions are sticky broadcasts, so registering delivers the
        // current state at once and the screen enters connected or disconnected state without
        // waiting for a change.
        wifiReceiver = new WifiStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking; the onResume and onPause calls must stay paired.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onDestroy() {
        super.onDestroy();
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        if (fileReceiver != null) {
            unregisterReceiver(fileReceiver);
        }
        // Stops the server that message code 0 started.
        ServerRunner.stopServer();
    }

    /**
     * 初始化View
     */
    private void initView() {
        View top_layout = findViewById(R.id.top_layout);
        CalculateUtil.setTitleParams(top_layout);
        Button backBtn = (Button) findViewById(R.id.left_btn);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.wifi));
        backBtn.setOnClickListener(this);
        CalculateUtil.calculateTextSize(tv_title, Constants.TITLE_SIZE);
        CalculateUtil.calculateViewSize(backBtn, 98, 52);
        CalculateUtil.calculateTextSize(backBtn, 28);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        imageView_wifi_state = (ImageView) findViewById(R.id.imageView_wifi_state);
        imageView_wifi_state.setOnClickListener(this);
        tv_wifi_prompt = (TextView) findViewById(R.id.tv_wifi_prompt);
        button_wifi_address = (Button) findViewById(R.id.button_wifi_address);
        CalculateUtil.calculateViewSize(button_wifi_address, 448, 82);

        progress_layout = findViewById(R.id.progress_layout);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
    }

    @Override
    public void onClick(View view) {
        // Only the back button acts; clicks on the Wi-Fi icon fall to the default branch.
        switch (view.getId()) {
            case R.id.left_btn:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Switches the UI to the connected state and asks the handler to start the server. It runs on
     * every network state other than DISCONNECTED, so repeated broadcasts post repeated start
     * requests.
     */
    private void connectState() {
        imageView_wifi_state.setClickable(false);
        imageView_wifi_state.setImageResource(R.drawable.wifi_connect);
        tv_wifi_prompt.setVisibility(View.VISIBLE);
        button_wifi_address.setTextColor(Color.WHITE);
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getIpAddress gives the address as an int, which Utils.int2Ip turns into the text shown
        // in the URL.
        final String ip = Utils.int2Ip(wifiInfo.getIpAddress());
        button_wifi_address.setText("http://" + ip + ":" + Constants.PORT);
        // The thread only posts message 0; the server start itself runs in handleMessage on the
        // handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("ip", ip);
                Message msg = new Message();
                msg.setData(bundle);
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Makes the icon clickable again, hides the prompt and replaces the URL with the failure text;
     * it does not stop the server.
     */
    private void disconnectState() {
        imageView_wifi_state.setClickable(true);
        imageView_wifi_state.setImageResource(R.drawable.wifi_disconnect);
        tv_wifi_prompt.setVisibility(View.GONE);
        button_wifi_address.setBackgroundResource(R.drawable.wifi_address_disconnect_bg);
        button_wifi_address.setText(getString(R.string.wifi_address_fail));
        button_wifi_address.setTextColor(Color.GRAY);
    }

    private class FileReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
        }

    }

    /**
     * Maps three Wi-Fi broadcasts to UI state: signal changes are only logged, a network
     * disconnection or Wi-Fi turning off calls disconnectState, and any other network state calls
     * connectState.
     */
    public class WifiStateReceiver extends BroadcastReceiver {

        Context context = null;

        public WifiStateReceiver(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println(intent.getAction());
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                // 信号
                int level = getStrength(context);
                System.out.println("当前信号 " + level);
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // 网络改变广播
                System.out.println("网络状态改变");
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Every state other than DISCONNECTED, including CONNECTING, is treated as
                // connected.
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    disconnectState();
                } else {
                    connectState();
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // wifi打开与否广播
                int wifistate = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_DISABLED);
                // A missing wifi_state extra defaults to disabled; turning Wi-Fi on changes
                // nothing here until a network state broadcast arrives.
                if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                    disconnectState();
                }
            }

        }

        /**
         * Returns 0 when there is no access point BSSID, otherwise a level from 0 to 4 on the
         * five-level scale of calculateSignalLevel.
         */
        public int getStrength(Context context) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            int strength = 0;
            if (info.getBSSID() != null) {
                strength = WifiManager.calculateSignalLevel(info.getRssi(), 5);
            }
            return strength;
        }
    }

}
