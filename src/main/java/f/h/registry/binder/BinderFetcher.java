/*
 * Binds to an Android service described by an Intent and turns its IBinder into a typed proxy by
 * calling the stub class's static asInterface through reflection. getProxy caches the proxy.
 * getBinder reuses a live binder, or unbinds, binds again synchronously and waits up to four
 * seconds. The connection callback stores the binder, marks it alive and wakes waiters through the
 * lock's condition; on disconnection it clears that state and rebinds without waiting. Below
 * Android Q, synchronous binding reaches into framework internals by reflection, so a connection
 * callback queued for the main thread can complete while the caller waits.
 */
package f.h.registry.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;

import app.util.ReflectUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("unused")
public class BinderFetcher<T> {

    /**
     * Replaced by every bindService call; unbindService acts on whichever connection is stored at
     * the time.
     */
    public ServiceConnection connection = null;
    public Context context;
    public Intent intent;
    public Class binderStubClass;
    /**
     * These three are volatile because the connection callback writes them on one thread while
     * getBinder and isConnected read them on another.
     */
    public volatile Object binderProxy;
    public volatile IBinder binder;
    public volatile boolean alive;
    public Lock lock;
    /**
     * waitForBinder blocks on this condition, and signalWaiters wakes every waiter when the
     * service connects.
     */
    public Condition condition;
    public Method asInterfaceMethod;
    /**
     * A one-thread pool created in the constructor; the connection callback shuts it down once a
     * binder arrives.
     */
    public ExecutorService executor;
    public HandlerThread handlerThread;
    /**
     * Created lazily on Android Q and later, then reused across binds to deliver connection
     * callbacks.
     */
    private ExecutorService bindExecutor;

    public BinderFetcher(Context context, Intent intent,Class binderStubClass) {
        this.context = context;
        this.intent = intent;
        this.binderStubClass = binderStubClass;
        lock = new ReentrantLock();
        condition = lock.newCondition();
        executor = Executors.newFixedThreadPool(1);
    }

    public final boolean isConnected(){
        // All three must hold: the callback set alive, a binder is stored, and its remote process
        // is still running.
        return alive && binder != null && binder.isBinderAlive();
    }

    public  static void onConnected(BinderFetcher fetcher) {
        fetcher.signalWaiters();
    }

    public  static void onDisconnected(BinderFetcher fetcher) {
        fetcher.unbindService();
    }


    public final void signalWaiters() {
        try{
            lock.lock();
            condition.signalAll();
        }finally {
            lock.unlock();
        }
    }

    public final void unbindService() {
        Log.w("gamecenter", "unbindService conn:"+connection +", remote:"+binder );
        // State is cleared before unbinding, so isConnected turns false at once even if the unbind
        // call fails. Exceptions from unbindService are swallowed.
        alive = false;
        binder = null;
        binderProxy = null;
                if(null != connection){
            try{
                context.unbindService(connection);
            }catch (Exception e){
                //
            }
        }
    }


    public void unbindOnError(Throwable t) {
        unbindService();
    }

    @Override
    public String toString() {
        return "BinderFetcher{" +
                "context=" + context +
                ", intent=" + intent +
                ", binderStubClass=" + binderStubClass +
                ", type="+intent.getType()+
                '}';
    }

    public final IBinder getBinder() {
        // Any dead or missing binder leads to a full unbind and rebind, followed by a wait of at
        // most 4000 ms. If no binder has arrived by then, it throws IllegalStateException.
        if (isConnected()) {
            Log.i("gamecenter", "binder is alive, return remote:"+binder);
            return binder;
        }
        unbindService();
        bindService(context, true);
        waitForBinder(4000L);
        Log.i("gamecenter", "after sync bindService remote: "+binder);
        if(null == binder){
            throw new IllegalStateException("Bind service error, can not get binder stub from remote service.");
        }
        return binder;
    }

    @SuppressWarnings("unchecked")
    public T getProxy() {
        // The cached proxy lasts until unbindService clears it, so after a reconnect the next call
        // runs asInterface on the new binder.
        if(null != binderProxy){
            return (T) binderProxy;
        }
        binderProxy = asInterface(getBinder());
        return (T) binderProxy;
    }

    public T getService() {
        return getProxy();
    }

    public void bindService(Context context, boolean sync) {
        Log.i("gamecenter", "start bind service , sync:"+sync+", intent:"+intent+" , type:"+intent.getType());
        // A fresh ServiceConnection is built on every call, so each bind gets its own callbacks.
        connection = new ServiceConnection() {
            @SuppressWarnings("NullableProblems")
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("gamecenter", "onServiceConnected success threadName:"+ Thread.currentThread().getName() +", remote:"+service+", type:"+intent.getType());
                // The binder and the flag are stored before the signal, so a waiter that wakes
                // already sees isConnected as true.
                binder = service;
                alive = true;
                BinderFetcher.onConnected(BinderFetcher.this);
                executor.shutdownNow();
            }

            @SuppressWarnings("NullableProblems")
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("gamecenter", "remote service onServiceDisconnected, set isAlive false , conn: " + this+", type:"+intent.getType());
                // This clears state and unbinds the current connection before the asynchronous
                // rebind below installs a new one.
                BinderFetcher.onDisconnected(BinderFetcher.this);
                // reconnect when disconnected.
                bindService(context, false);
            }
        };


        Log.i("gamecenter", "call bindService ");
        if (sync) {
            // From Q on, callbacks run on a dedicated pool thread, so they can arrive while the caller
            // blocks. Earlier versions rely on hookForSyncBind and waitForBinder.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                // A single thread is enough, and it keeps connect and disconnect callbacks in
                // order.
                if(null == bindExecutor){
                    bindExecutor = Executors.newFixedThreadPool(1);
                }
                context.bindService(intent, Context.BIND_AUTO_CREATE, bindExecutor, connection);
            }else{
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                // The hook looks the new connection up in the framework's records, so it can only
                // run after bindService has registered it.
                hookForSyncBind(context, connection);
            }

        } else {
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    
    @SuppressWarnings("BusyWait")
    public final void waitForBinder(long timeout) {
        try {
            final Looper looper = Looper.getMainLooper();
            MessageQueue queue;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // MessageQueue is public from M on; earlier versions read the looper's private
                // field instead.
                queue = looper.getQueue();
            }else {
                queue = (MessageQueue)ReflectUtils.getFieldValue(looper, "mQueue");
            }
            Log.i("gamecenter", "call Message from Lopper.mMessages");
            Message message = (Message)ReflectUtils.getFieldValue(queue, "mMessages");
            while (null != message){
                Runnable callback  = message.getCallback();
                if(null != callback && callback.toString().contains("RunConnection")){
                    callback.run();
                    Log.i("gamecenter", "call callback from "+ message);
                }
                Message next  = (Message)ReflectUtils.getFieldValue(message, "next");
                // The walk stops at a null link or at a message that points to itself, so such a
                // node cannot cause an endless loop.
                if(next == message){
                    message = null;
                }else {
                    message = next;
                }
            }

            // A signal, spurious wakeup or timeout ends the wait. An interrupt ends it too and the
            // thread's interrupt flag is restored, and getBinder then checks the binder.
            if(!isConnected()){
                try{
                    Log.i("gamecenter", "start lock and wait");
                    lock.lock();
                    condition.await(timeout, TimeUnit.MILLISECONDS);
                }finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            //
            Thread.currentThread().interrupt();
        }catch (Exception e){
            // Reflection failures land here, before the condition wait, so the method returns at
            // once without waiting.
            e.printStackTrace();
        }
    }



    /**
     * Each call quits any earlier HandlerThread and starts a new one. It then unwraps
     * ContextWrapper layers down to the base context, reads that context's mServices map, and sets
     * mActivityThread to null on the record stored for this connection.
     */
    public final void hookForSyncBind(Context context, ServiceConnection conn){
        try{
            Log.i("gamecenter", "start hookForSyncBindService");
            if(null != handlerThread){
                handlerThread.quit();
            }
            handlerThread = new HandlerThread("ServiceConnected");
            handlerThread.start();
            Context base = context;
            while (base instanceof ContextWrapper){
                base = ((ContextWrapper)base).getBaseContext();
            }
            Object loadedApk = ReflectUtils.getFieldValue(base, "mPackageInfo");

            @SuppressWarnings("unchecked")
            Map<Context, Map<?, ?>> map = (Map<Context, Map<?, ?>>)ReflectUtils.getFieldValue(loadedApk, "mServices");
                // The record is looked up under the passed context first; if there is none, every
                // context's map is searched for the connection.
                Map<?, ?> connectionsMap =  map.get(context);
            if(null != connectionsMap){
                Object loadedApkConnection = connectionsMap.get(conn);
                ReflectUtils.setFieldValue(loadedApkConnection, "mActivityThread", null);

            }else {
                for (Map<?, ?> albumMap : map.values().toArray(new Map[0])){
                    Object loadedApkConnection = albumMap.get(conn);
                    if(null != loadedApkConnection){
                        ReflectUtils.setFieldValue(loadedApkConnection, "mActivityThread", null);
                    }
                }
            }
            Log.i("gamecenter", "start hookForSyncBindService finish, result " );
        }catch (Exception e){
            // Failures are only logged, and the bind carries on without the change.
            Log.e("BinderFetcher", "hookForSyncBindService error", e);
        }

    }

    public Object asInterface(IBinder binder){
       try{
           // The Method is found once and cached; invoke passes a null receiver because
           // asInterface is static. Any failure is rethrown as IllegalStateException.
           if(null == asInterfaceMethod){
               asInterfaceMethod = binderStubClass.getMethod("asInterface", IBinder.class);
           }
           return asInterfaceMethod.invoke(null, binder);
       }catch (Exception e){
            throw new IllegalStateException("call asInterface error "+binder, e);
       }
    }
}
