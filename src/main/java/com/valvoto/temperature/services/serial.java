/*
 * Runs a background Service that polls a temperature sensor over a serial port and takes each
 * qualifying reading through a measuring prompt to a result dialog. On creation it loads a JSON
 * config that sets the port name, the temperature thresholds and the upload URL and field names,
 * then opens the port. It starts a writer thread that sends a fixed request every 500 ms and a
 * reader thread that decodes 6-byte reply frames. The reader and two Timer tasks share
 * measureStatus and the dialog fields, and the reader hands its UI work to the main looper through
 * uiHandler. Each result dialog shows a QR code and can upload a name and phone number, and recent
 * readings are appended to an hourly log file.
 */
package com.valvoto.temperature.services;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android_serialport_api.SerialPort;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lzy.okgo.model.Response;
import com.valvoto.temp.baselib.http.HttpCallback;
import com.valvoto.temp.baselib.http.HttpResult;
import com.valvoto.temperature.AppConfig;
import com.valvoto.temperature.R;
import com.valvoto.temperature.http.AppHttpConsts;
import com.valvoto.temperature.http.AppHttpUtil;
import com.valvoto.temperature.http.DownloadUtil;
import com.valvoto.temperature.util.FileIO;
import com.valvoto.temperature.util.SPUtil;
import com.valvoto.temperature.util.ScreenUtils;
import com.valvoto.temperature.util.TaostUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class serial extends Service {
    FileInputStream mInputStream;
    FileOutputStream mOutputStream;
    ReadThread readThread;
    WriteThread writeThread;
    public static final String TAG="SerialService";
    public static boolean isRunning=false;
    SerialPort sp;
    String pathFile;
    /**
     * Port device name under /dev; it is replaced by the config's ttyS value and set back to ttyS3
     * when that value is empty.
     */
    String ttyS="ttyS3";
    /**
     * Set to the current time at the top of every reader loop pass, just before the blocking read,
     * so it records when the reader last began waiting for data.
     */
    public static long lastSignal=0;
    /**
     * When true, the reader logs every received chunk as text and as one hex line per byte.
     */
    boolean DEBUG=false;
    /**
     * Result or warning dialog now on screen; while it is non-null the reader shows no new result,
     * and each close path sets it back to null.
     */
    AlertDialog dialog;
    /**
     * Starts as MEASURING, which the reader's switch has no case for, so qualifying readings are
     * only collected until a non-qualifying frame resets it to IDLE. From then on the cycle runs
     * IDLE, MEASURING while the 3 s prompt is up, SHOWINFO, and back to IDLE when the result
     * dialog closes.
     */
    MeasureStatus measureStatus=MeasureStatus.MEASURING;
    Thread mainThread;
    Handler uiHandler=new Handler(Looper.getMainLooper());
    /**
     * Keeps the writer thread looping; onDestroy clears it.
     */
    boolean writeflag=true;
    /**
     * A reading counts as a person being measured only when it is above this value; the config
     * overwrites it.
     */
    float startTemp=34f;
    /**
     * Results below this get the bg_toast background in the result dialog, and results at or above
     * it keep the layout's own background.
     */
    float highTemp=37f;
    /**
     * 基准温度
     */
    float standardTemp=36f;
    /**
     * Added to a result only when the raw reading is below standardTemp, so a 35.5 reading with
     * variance 0.8 is shown as 36.3, while a 36.5 reading is shown unchanged.
     */
    float variance=0f;//温差
    /**
     * Keeps the testThread loop running.
     */
    boolean mainFlag=true;
    /**
     * Non-null while the 3 s measuring prompt is up, which stops the reader from opening a second
     * one.
     */
    AlertDialog measureDialog=null;
    /**
     * Each pass reads one chunk, decodes it and advances the measuring state. The loop ends on an
     * interrupt, a missing input stream or any exception.
     */
    private class ReadThread extends  Thread {
        @Override
        public void run() {
            super.run();
            isRunning=true;
            Log.d(TAG,"serial run:thread");
            while(!isInterrupted()) {
                int size;
                try {
                    lastSignal=System.currentTimeMillis();
                    byte[] buffer = new byte[64];
                    if (mInputStream == null) {
                        Log.d(TAG,"serial run:mInputStream=null");
                        return;
                    }
                    // Blocks until the port delivers data; a chunk whose size is not exactly 6 is
                    // never decoded as a frame.
                    size = mInputStream.read(buffer);
                    if(size>0) {
                        if(DEBUG) {
                            Log.d(TAG, "run:readsize=" + size + " buffer=" + new String(buffer, 0, size));
                            logBuffer(buffer,size);
                        }
                        // getTemprature always returns an object, but for a chunk that is not a
                        // valid frame its measurement fields are left unset.
                        HuManInfo huManInfo=getTemprature(buffer,size);
                        int status=huManInfo.status;
                        float temp=huManInfo.temp;
                        float bgTemp=huManInfo.ambientTemp;
                        Log.d(TAG,"Human temp:" +temp+"   ambient:"+bgTemp+" status: 0x" +status);
                        // A reading qualifies only with status byte 0 and a temperature above
                        // startTemp. Any other frame drops the state back to IDLE, so a person
                        // leaving the sensor restarts the cycle from the measuring prompt.
                        if(huManInfo!=null && huManInfo.status==0 && huManInfo.temp>startTemp) {
                            // Every qualifying reading is buffered whatever the state, so the log
                            // written with a result holds up to the 8 latest frames before it.
                            addToReadings(huManInfo);
                            switch (measureStatus){
                                case IDLE:
                                    measureStatus=MeasureStatus.MEASURING;
                                    // This check stops a second prompt when the state falls to
                                    // IDLE and comes back while the first prompt is still open.
                                    if(measureDialog==null) {
                                        showMeasureDialog(getString(R.string.measureing));
                                    }
                                    break;
                                case SHOWINFO://显示测量信息
                                    // Only the current frame decides the result, and the buffered
                                    // readings go only to the log. No new result is shown while
                                    // another dialog is open.
                                    if(dialog==null) {
                                        if (temp < standardTemp) {
                                            huManInfo.result = huManInfo.temp + variance;
                                            huManInfo.variance = variance;
                                        } else {
                                            huManInfo.result = huManInfo.temp;
                                        }
                                        // Runs before the dialog is posted; logReadings also
                                        // empties the buffer for the next person.
                                        logReadings();
                                        // The "#.#" pattern keeps at most one decimal, so 36.27
                                        // prints as "36.3" and 37.0 as "37".
                                        DecimalFormat decimalFormat = new DecimalFormat("#.#");
                                        showMessageDialog(decimalFormat.format(huManInfo.result)+" ℃",huManInfo.result);
                                    }
                                    break;
                            }
                        }else{
                            measureStatus=MeasureStatus.IDLE;
                        }
                        // The 100 ms pause happens only after a non-empty read.
                        sleep(100);
                    }

                } catch (IOException e) {
                    // Both catch branches end the thread for good; a new reader starts only if
                    // readConfig runs again.
                    e.printStackTrace();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Sends the fixed 4-byte request once per 500 ms cycle, sleeping before each write, until
     * writeflag is cleared. An interrupted sleep is logged and the write still happens.
     */
    private class WriteThread extends  Thread {
        @Override
        public void run() {
            super.run();
            while (writeflag) {
                byte[] b={(byte) 0xA5,0x55,0x01,(byte)0xFB};
                try {
                    Thread.sleep(500);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                writeUartData(b);
                Log.d(TAG, "run: write temprature!!!");
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public serial() {
    }


    @Override
    public void onCreate() {
        Log.i(TAG,"onCreate");
        // readConfig does all setup: it opens the port and starts both threads, or it shows an
        // error dialog and leaves the port closed when the config file is missing.
        super.onCreate();
        readConfig();

        getApplication();
    }

    /**
     * Asks for a key code when none is stored under i3d_key_code, counting a blank or whitespace
     * value as none; otherwise it loads the config again.
     */
    public void initKeyCode(){
        //输入keycode;
        String keyCode=(String) SPUtil.get(getApplicationContext(), "i3d_key_code","");
        if(keyCode==null || "".equals(keyCode.trim())){
            alert_edit_dialog();
        }else{
            readConfig();
        }
    }

    /**
     * The OK listener is attached only after show(), because getButton returns null before then
     * and a builder listener would close the dialog on every click. With this order a blank entry
     * keeps the dialog open and shows a hint toast.
     */
    public void alert_edit_dialog() {// 使用自定义的EditText
        final EditText et = new EditText(serial.this);
       AlertDialog.Builder builder= new AlertDialog.Builder(serial.this).setTitle(getString(R.string.tip_keycode)).setIcon(android.R.drawable.sym_def_app_icon)
                .setView(et).setPositiveButton(getString(R.string.dialog_ok),null).setNegativeButton(getString(R.string.Dialog_cancel),null);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // TYPE_SYSTEM_ALERT lets a Service, which has no activity window, put the dialog over
        // other apps; the other dialogs in this class do the same.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();


        //初始化按钮监听
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String input=et.getText().toString();
                        if (input == null || "".equals(input.trim())) {
                            getString(R.string.tip_keycode);
                            Toast.makeText(getApplicationContext(),getString(R.string.tip_keycode), Toast.LENGTH_LONG).show();
                        } else {
                            // The text is saved as typed, untrimmed, and the dialog closes.
                            SPUtil.put(getApplicationContext(),"i3d_key_code",et.getText().toString());
                            dialog.dismiss();
                        }
                        // Runs in both branches and echoes the entered text.
                        Toast.makeText(getApplicationContext(),et.getText().toString(), Toast.LENGTH_LONG).show();
                    }
                });
    }


    private void initSerialPost(String ttySxx) {
        try {
            // Opens the device node at 19200 baud with flags 0. Failures only show a toast, and
            // the read and write threads are still started.
            sp = new SerialPort(new File("/dev/" + ttySxx), 19200, 0);
            // A stream of another type fails the cast and lands in the generic catch below.
            mInputStream = (FileInputStream) sp.getInputStream();
            mOutputStream = (FileOutputStream) sp.getOutputStream();

        } catch (SecurityException e) {
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();

            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        // After a failed open the reader returns at once on the null input stream, while the
        // writer keeps cycling and writeUartData skips every write.
        readThread = new ReadThread();
        readThread.start();
        writeThread = new WriteThread();
        writeThread.start();
    }
    /**
     * Loads the whole config file with one read into a buffer sized from its length, decodes it as
     * UTF-8 JSON and copies each key into this service's thresholds and the AppHttpConsts upload
     * settings.
     */
    private  void readConfig(){
        // Without the file the port is never opened, and the error dialog offers only to stop the
        // service.
        if(!DownloadUtil.fileIsExists(AppConfig.PATHFILE)){
            showDialogTip(getString(R.string.device_error_file)+":"+AppConfig.PATHFILE);
            return;
        }
        File file = new File(AppConfig.PATHFILE);
        Long filelength = file.length();
        byte[] filecontent = new byte[filelength.intValue()];
        FileInputStream in = null;
        String jsonContent;
        try {
            in = new FileInputStream(file);
            in.read(filecontent);
            in.close();
            jsonContent=new String(filecontent, "UTF-8");
            JSONObject jsonObject=new JSONObject(jsonContent);
            // Keys are assigned in this order, so when one is missing the earlier ones keep their
            // new values and the later ones keep their defaults. After any caught error the port
            // is still opened under whatever name ttyS holds.
            ttyS=jsonObject.getString("ttyS").trim();
            startTemp=Float.valueOf(jsonObject.getString("startTemp"));
            highTemp=Float.valueOf(jsonObject.getString("highTemp"));
            standardTemp=Float.parseFloat(jsonObject.getString("standardTemp"));
            variance=Float.parseFloat(jsonObject.getString("variance"));
            if(ttyS==null || "".equals(ttyS)){
                ttyS="ttyS3";
            }
            AppHttpConsts.URL_UPLOAD=jsonObject.getString("url");
            AppHttpConsts.FIELD_TEMP=jsonObject.getString("temperature");
            AppHttpConsts.FIELD_NAME=jsonObject.getString("name");
            AppHttpConsts.FIELD_CONTACT=jsonObject.getString("contact");
            AppHttpConsts.FIELD_KEYCODE=jsonObject.getString("keycode");
            AppHttpConsts.KEYCODE=jsonObject.getString("keycode_value");
        } catch (FileNotFoundException e) {
            showDialogTip(e.getMessage());
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            showDialogTip(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            showDialogTip(e.getMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            showDialogTip(e.getMessage());
            e.printStackTrace();
        }
        //起打开串口
        initSerialPost(ttyS);
    }

    /**
     * Returns the number of bytes written, or 0 when the port is not open or the write throws.
     */
    private int writeUartData(byte[] data) {
        try {
            if (mOutputStream==null) {
                return 0;
            }
            mOutputStream.write(data);
            return data.length;
        } catch (IOException e) {
            e.printStackTrace();
        }catch (NullPointerException ex){
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * 生成QR
     * @param url
     * @param widthPix
     * @param heightPix
     * @param format 编码格式
     * @param errorCorrectionLevel 容错率 L: (7% corrupted)  M:(15% corrupted)  Q:(25% corrupted) H:(30%corrupted)
     * @param blankEdgeWidth 空白边距：二维码图片四周要留空，要不然就是一张图片了
     * @param colorBlack 二维码黑色块部分 ARGB值
     * @param colorWhite 二维码白色块部分
     * @return
     */
    public static Bitmap createQRCodeBitmap(String url, int widthPix, int heightPix,
                                            String format, String errorCorrectionLevel,
                                            String blankEdgeWidth, int colorBlack, int colorWhite) {
        // An empty url or a negative size returns null; a size of zero passes these checks.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (widthPix < 0 || heightPix < 0) {
            return null;
        }

        try {
            // Only non-empty hints are passed on, so null or empty arguments leave the encoder's
            // own defaults in place.
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            if (!TextUtils.isEmpty(format)) {
                hst.put(EncodeHintType.CHARACTER_SET, format);
            }

            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                hst.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            }

            if (!TextUtils.isEmpty(blankEdgeWidth)) {
                hst.put(EncodeHintType.MARGIN, blankEdgeWidth);
            }

            /**1.设置二维码相关配置,生成BitMatrix(位矩阵)对象*/
            QRCodeWriter writer = new QRCodeWriter();
            // The matrix is read below cell by cell, one pixel for each cell.
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);

            /**2.将BitMatrix(位矩阵)对象转换成Bitmap对象*/
            int[] pixels = new int[widthPix * heightPix];
            // Pixels are stored row by row at index y*widthPix+x; with a width of 800, cell (3, 2)
            // lands at 2*800+3 = 1603.
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * widthPix + x] = colorBlack;
                    } else {
                        pixels[y * widthPix + x] = colorWhite;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            // A WriterException from the encoder returns null.
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Logs one line per byte. Masking with 0xFF prints a byte such as -91 as a5 rather than the
     * sign-extended ffffffa5, and values below 0x10 print with one digit, such as 5.
     */
    public void logBuffer( byte [] buffer,float size){

        for(int i=0;i<size;i++){
            Log.d(TAG,"buffer["+i+"]: "+"0x"+Integer.toHexString((0xFF&buffer[i])));
        }

    }
    /**
     * Decodes only a chunk of exactly 6 bytes with 0x5A first and 0xA5 last, the latter being -91
     * as a signed byte. Byte 2 is the ambient offset from 25, byte 3 the body offset from 36 and
     * byte 4 the status; byte 1 is not read.
     */
    private HuManInfo getTemprature(byte [] buffer,int readSize) {
        HuManInfo huManInfo=new HuManInfo();

        // 6字节数据帧：0x5A 开头，0xA5 结尾
        if(readSize==6 && buffer[0]==0x5A && buffer[readSize-1]==-91) {
            huManInfo.ambientTemp=getTemp(buffer[2],25f);
            huManInfo.temp=getTemp(buffer[3],36f);
            huManInfo.status=buffer[4];
            // The frame's time is its receive time, which logReadings prints.
            huManInfo.time=System.currentTimeMillis();
        }
        return huManInfo;
    }




    @Override
    public void onDestroy() {
        Log.i(TAG,"Serial onDestroy!!!!!!");
        // Clears the write loop flag, cancels uploads tagged "UpdateTemp", interrupts the reader
        // and closes the port. The read loop checks the interrupt flag only between reads.
        writeflag=false;
        AppHttpUtil.cancel("UpdateTemp");
        try{
            // The writer is not interrupted; it sees the cleared flag only after its current sleep
            // and write.
            if(readThread!=null) {
                readThread.interrupt();
            }
            if(sp!=null) {
                sp.close();
            }
        }catch (Exception e){}
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Posts a sample result dialog to the main looper every 100 s until mainFlag is cleared; an
     * interrupt is logged and the loop goes on. Its temperature of 10 is below highTemp, so the
     * dialog uses the bg_toast background.
     */
    public void testThread(){
        mainThread=new Thread(new Runnable() {
            @Override
            public void run() {
                while (mainFlag) {
                    try {
                        Log.i(TAG,"main Thread........");
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showCustomDialog("40C",10);
                            }
                        });
                        Thread.sleep(100*1000);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }
            }
        });
        mainThread.start();
    }

    public void showMessageToast(final String msg, final int status) {
        //子线程不能直接使用Toast，把它丢到UI线程去,
        uiHandler.post(new Runnable() {
            public void run() {
                //输出一个字符串
                TaostUtil.showTextToas(getApplicationContext(),msg,status);
            }

        });
    }

    public void showMessageDialog(final String msg,final float temp) {
        //子线程不能直接显示弹框，把它丢到UI线程去,
        uiHandler.post(new Runnable() {
            public void run() {
                showCustomDialog(msg, temp);
            }
        });
    }
    public void showMeasureDialog(final String msg) {
        //子线程不能直接显示弹框，把它丢到UI线程去,
        uiHandler.post(new Runnable() {
            public void run() {
                showDialogTipMeasure(msg);
            }
        });
    }

    /**
     * Shows a device error over other apps, and OK stops this service, which runs onDestroy and
     * closes the port.
     */
    public void showDialogTip(String msg) {
        AlertDialog alertDialog=new AlertDialog.Builder(getApplicationContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setIcon(R.drawable.warn).setTitle(getString(R.string.device_error)).setMessage(msg)
                .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent it = new Intent(getApplicationContext(), serial.class);
                        stopService(it);
                    }
                }).create();
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();

    }


    /**
     * Opens the measuring prompt, and 3 s later a Timer thread closes it and moves the state to
     * SHOWINFO, so the next qualifying frame shows the result.
     */
    public void showDialogTipMeasure(String msg){
        View view= LayoutInflater.from(this).inflate(R.layout.tip_measure_dialog,null,false);
        measureDialog=new AlertDialog.Builder(getApplicationContext()).setView(view).create();
        measureDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        measureDialog.show();

        //3秒后自动关闭
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                if (measureDialog != null) {
                    measureDialog.dismiss();
                    measureDialog=null;
                    measureStatus=MeasureStatus.SHOWINFO;
                }
                t.cancel();
            }
        }, 3000);
    }

    /**
     * Shows a warning in red and clears it after 5 s; because it uses the shared dialog field, no
     * result dialog opens while it is up.
     */
    public void showDialog(String msg) {
        dialog=new AlertDialog.Builder(getApplicationContext(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setIcon(R.drawable.warn).setTitle(getString(R.string.temp_warn))
                .setMessage(Html.fromHtml("<font size=26 color=\"red\">" + msg + "</font>"))
                .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();

        //5秒后自动关闭
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                dialog=null;
                t.cancel();
            }
        }, 5000);
    }

    /**
     * Builds the result dialog with a background chosen by highTemp, a QR code for the upload
     * link, and name, phone and ID fields. Every way it closes clears dialog and sets the state
     * back to IDLE.
     */
    public void showCustomDialog(String msg,final float temp) {
        View view= LayoutInflater.from(this).inflate(R.layout.my_temp_dialog,null,false);
        dialog=new AlertDialog.Builder(getApplicationContext()).setView(view).create();

        LinearLayout tempLayout=view.findViewById(R.id.temp_layout);
        if(temp< highTemp) {
            tempLayout.setBackgroundResource(R.drawable.bg_toast);
        }

        //保存
        Button save=view.findViewById(R.id.btn_save_pop);
        //取消
        Button cancel=view.findViewById(R.id.btn_cancel_pop);
        //二维码
        ImageView imageView=view.findViewById(R.id.img_qrcode);
        // Appends the temperature parameter to the configured URL; with FIELD_TEMP set to "t" and
        // a temp of 37.0 the link ends in "&a_t=37.0".
        String weburl=AppHttpConsts.URL_UPLOAD+"&a_"+AppHttpConsts.FIELD_TEMP+"="+temp;
        // Encoded at 800 by 800 pixels in UTF-8 with level H and a margin hint of 1.
        Bitmap qrcode=createQRCodeBitmap(weburl, 800,800, "UTF-8", "H", "1", Color.BLACK, Color.WHITE);
        imageView.setImageBitmap(qrcode);

        //姓名
        final EditText edt_recordName=view.findViewById(R.id.recordName);
        //电话
        final EditText edt_telephone=view.findViewById(R.id.telephone);

        //身份证
        final EditText edt_ic=view.findViewById(R.id.edt_ic);
        //消息内容
        TextView tv_msg=view.findViewById(R.id.tv_message);
        tv_msg.setText(msg);

        //保存监听
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String recordName=edt_recordName.getText().toString();
                String telephone=edt_telephone.getText().toString();
                String ic=edt_ic.getText().toString();
                // Name and phone must be non-blank, while the ID number may be left empty.
                if("".equals(recordName.trim()) || "".equals(telephone.trim())) {//ic 可不填

                    Toast.makeText(getApplicationContext(),getString(R.string.tip_input), Toast.LENGTH_LONG).show();

                } else {
                    // The upload runs asynchronously and the dialog closes right away whatever its
                    // outcome; only an error shows a toast.
                    AppHttpUtil.updateTemp2(temp,recordName,telephone,ic,new HttpCallback<HttpResult<Object>>() {
                        public void onSuccess(Response<HttpResult<Object>> response) {
                            int code=response.code();
                            switch (code) {
                                case 200:
                                    break;
                                default:
                                    break;
                            }
                        }
                        public void onError(Throwable error) {
                            Toast.makeText(getApplicationContext(),error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                    dialog.dismiss();
                    dialog=null;
                    measureStatus=MeasureStatus.IDLE;
                }

            }
        });
        //取消监听
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog=null;
                measureStatus=MeasureStatus.IDLE;
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        // Set after show() so the size applies to the window that now exists. The width is three
        // quarters of the screen, dividing first, so 1080 gives 1080/4*3 = 810.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this)/4*3, WindowManager.LayoutParams.WRAP_CONTENT);

        //3分钟后自动关闭
        Timer t = new Timer();
        final AlertDialog shown=dialog;
        // Closes this result dialog after 180 s if it is still unanswered and returns to IDLE so
        // the next person can be measured. A later person's dialog is left alone.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                if (dialog == shown) {
                    dialog.dismiss();
                    dialog=null;
                    measureStatus=MeasureStatus.IDLE;
                }
                t.cancel();
            }
        }, 180*1000);
    }

    /**
     * Latest qualifying frames, at most 8; in this class they are added and logged only from the
     * reader thread, and logReadings empties the list.
     */
    public List<HuManInfo> readings = new ArrayList<HuManInfo>();

    /**
     * Once a ninth entry is added the oldest is dropped, keeping the 8 newest.
     */
    public void addToReadings(HuManInfo info) {
        readings.add(info);


        if (readings.size() > 8) {
            readings.remove(0);
        }
    }

    /**
     * Used only by logReadings on the reader thread: df stamps each line and df2 names the file.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    DateFormat df2 = new SimpleDateFormat("yyyyMMdd-HH", Locale.US);
    /**
     * Writes one line per buffered reading, adding result and variance only when they are set,
     * then a blank line. The buffer is cleared before the write, so the next measurement starts
     * empty.
     */
    public void logReadings() {
        StringBuffer sb = new StringBuffer();

        for (HuManInfo r : readings) {
            sb.append(df.format(new Date(r.time))).append(" temp:");
            sb.append(r.temp).append(" bg:").append(r.ambientTemp);

            if (r.result != null) {
                sb.append(" result: ").append(r.result);
            }
            if (r.variance != null) {
                sb.append(" variance:").append(r.variance);
            }

            sb.append("\n");

        }
        sb.append("\n");

        readings.clear();

        // The file name follows the yyyyMMdd-HH pattern, so all results within one clock hour
        // append to the same file.
        File file = new File("/sdcard/temperature/", df2.format(System.currentTimeMillis()) + ".log");
        FileIO.append(file, sb.toString());
    }

    // 以 startTemp 为基准，字节值按有符号偏移（单位 0.1 度）换算温度
    public float getTemp(byte b,float startTemp){
        // For example, 0x0C is 12, so a base of 25 gives 26.2; 0xFB is 251, which becomes -5, so a
        // base of 36 gives 35.5. The parameter hides the startTemp field.
        int temp=b&0xFF;
        return startTemp+(temp>127?(temp-256):temp)*1.0f/10;
    }
}
