/*
 * Implements dual-card telephony by mapping card indexes 0 and 1 onto system columns, intent
 * extras, connectivity calls and listeners. A static two-entry list of PhoneCard objects is shared
 * by every instance and by CardListeners, and initPhoneCards rebuilds it whenever its size is not
 * 2; most methods that index the list call it first. Call records store the card index plus one in
 * moduletype. Messages store an itemInfo row id whose network_type holds the index plus one, so
 * reads go through getCardIndexFromItem and MMS writes go through setSimId and then
 * setExpandValues. listen fans one callback out to two per-card listener proxies.
 */
package com.qihoo360.mobilesafe.telephony_coolpad7260;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;

import com.android.internal.telephony.ITelephony;
import com.qihoo360.mobilesafe.telephonyInterface.DoubleTelephonyManagerInterface;
import com.qihoo360.mobilesafe.telephonyInterface.DoubleTelephonyManagerInterface.SysIdType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.PhoneCard;
import unnamed.PhoneStateCallback;

public class DoubleTelephonyManager extends DoubleTelephonyManagerInterface {
    public static final int CALL_STATE_IDLE = 0;

    public static final int CALL_STATE_RINGING = 1;

    public static final int CALL_STATE_OFFHOOK = 2;

    public static final int DATA_DISCONNECTED = 0;
    public static final int DATA_CONNECTING = 1;
    public static final int DATA_CONNECTED = 2;

    public static final int PHONE_TYPE_GSM = 1;
    public static final int PHONE_TYPE_CDMA = 2;

    public static final String sysSMSColumnName = "itemInfoid";
    public static final String sysCallColumnName = "moduletype";

    /**
     * Shared across instances: index 0 is the first card and index 1 the second. The list is a raw
     * type, so callers cast its entries to PhoneCard.
     */
    protected static ArrayList phoneCards = new ArrayList();

    /**
     * Fallback that getCurrentNetCard returns when no card is connected or present; this class
     * only reads it.
     */
    public static int nowNetWorkCard = -1;

    /**
     * Maps each callback to its CardListeners, so a later listen call with the same callback
     * changes or drops that registration instead of building new proxies.
     */
    private final Map listenerMap = new HashMap();
    final Context context;

    /**
     * Static, so the instance constructed last supplies the TelephonyManager that listen uses for
     * every instance.
     */
    private static TelephonyManager telephonyManager = null;

    public DoubleTelephonyManager(Context context) {
        // The application context is kept rather than the caller's context, and the PhoneCard
        // objects are built from it.
        this.context = context.getApplicationContext();
        telephonyManager = (TelephonyManager)this.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        initPhoneCards();
    }

    protected void initPhoneCards() {
        if (phoneCards == null) {
            phoneCards = new ArrayList();
        }
        // Any size other than 2, including empty, clears the list and rebuilds both cards, so
        // callers can index 0 and 1 once this returns.
        if (phoneCards.size() != 2) {
            phoneCards.clear();
            PhoneCard firstPhoneCard = new PhoneCard(0, context);
            PhoneCard secondPhoneCard = new PhoneCard(1, context);
            phoneCards.add(firstPhoneCard);
            phoneCards.add(secondPhoneCard);
        }
    }

    @Override
    public String[] addSimIdColumnToProjection(SysIdType sysIdType, String[] projection) {
        // A null projection returns null; otherwise the result is a copy one element longer, e.g.
        // {"_id","date"} for SMS becomes {"_id","date","itemInfoid"}.
        String[] update = null;
        if (projection != null) {
            update = new String[projection.length + 1];
            for (int i = 0; i < projection.length; i++) {
                update[i] = projection[i];
            }
            switch (sysIdType) {
            case CALL:
                update[update.length - 1] = sysCallColumnName;
                break;
            case MMS:
            case SMS:
                update[update.length - 1] = sysSMSColumnName;
                break;
            }

        }
        return update;
    }

    @Override
    public int beginMMSConnectivity(Context context, int phoneId) {
        int result = 0;
        ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Card 0 uses the public API; any other card reaches a device-specific method by
        // reflection, and any failure, such as a missing method or an invocation error, yields 0.
        if (phoneId == 0) {
            result = cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
                    "enableMMS");
        } else {
            try {
                Method startUsingDualNetworkFeature = cm.getClass().getMethod(
                        "startUsingDualNetworkFeature", int.class, String.class);
                result = (Integer)startUsingDualNetworkFeature.invoke(cm,
                        ConnectivityManager.TYPE_MOBILE, "enableMMS");
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
        }
        return result;
    }

    @Override
    public void endMMSConnectivity(Context context, int phoneId) {
        ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (phoneId == 0) {
            cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
        } else {
            // A reflection failure here is only logged, and the caller is not told.
            try {
                Method stopUsingDualNetworkFeature = cm.getClass().getMethod(
                        "stopUsingDualNetworkFeature", int.class, String.class);
                stopUsingDualNetworkFeature.invoke(cm, ConnectivityManager.TYPE_MOBILE,
                        "enableMMS");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getConnectActionCardId(Intent intent) {
        // Ignores the intent and reports the card chosen by getCurrentNetCard.
        return getCurrentNetCard(context);
    }

    @Override
    public int getCurrentMobileState(Context context) {
        int stateConnection;
        ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns 1 when the mobile-data setting is on and 0 otherwise, whether or not a
        // connection exists.
        if (cm.getMobileDataEnabled()) {
            stateConnection = 1;
        } else {
            stateConnection = 0;
        }
        return stateConnection;
    }

    @Override
    public int getCurrentNetCard(Context context) {
        int result = getCurrentNetCardWithUnknow(context);
        // -1 means no card qualified, and in that case nowNetWorkCard is returned instead.
        return result == -1 ? nowNetWorkCard : result;
    }

    public int getCurrentNetCardWithUnknow(Context context) {
        initPhoneCards();
        // Checks in priority order: a card with data connected (card 0 first), else the first card
        // that has an ICC card, else -1. Example: card 0 idle with a SIM and card 1 connected
        // gives 1.
        return ((PhoneCard)phoneCards.get(0)).getDataState() == DATA_CONNECTED ? 0 : ((PhoneCard)phoneCards.get(1)).getDataState() == DATA_CONNECTED ? 1
                : ((PhoneCard)phoneCards.get(0)).hasIccCard() ? 0 : ((PhoneCard)phoneCards.get(1)).hasIccCard() ? 1 : -1;
    }

    @Override
    public ITelephony getDefaultTelephonyService() {
        return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
    }

    @Override
    public ArrayList getPhoneCardsList() {
        initPhoneCards();
        // ArrayList.clone makes a shallow copy, so callers can't add or remove shared entries, but
        // they get the same PhoneCard objects.
        return (ArrayList)phoneCards.clone();
    }

    /**
     * Looks up the itemInfo row that a message references and turns its 1-based network_type into
     * a 0-based card index; a missing row, a null cursor or a query error yields 0.
     */
    private int getCardIndexFromItem(int item_network_id) {

        int result = 0;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Uri.parse("content://mms-sms/itemInfo"),
                    new String[] {
                        "network_type"
                    }, "_id=" + item_network_id, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // The finally block still runs after this return, so the cursor is closed.
                    return c.getInt(0) - 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
			if (c != null)
				c.close() ;
        }
        return result;

    }

    @Override
    public int getSimId(SysIdType sysIdType, Cursor cursor) {
        int cardIndex = 0;
        switch (sysIdType) {
        case CALL:
            // moduletype holds the card index plus one, so a stored 2 maps to index 1.
            cardIndex = cursor.getInt(cursor.getColumnIndex(sysCallColumnName)) - 1;
            break;
        case MMS:
        case SMS:
            // For messages the column holds an itemInfo row id, which a second query resolves.
            cardIndex = getCardIndexFromItem(cursor.getInt(cursor.getColumnIndex(sysSMSColumnName)));
            break;
        }
        return toSimId(cardIndex);
    }

    @Override
    public int getSimId(SysIdType sysIdType, Cursor cursor, int idColumnIndex) {
        int cardIndex = 0;
        switch (sysIdType) {
        case CALL:
            cardIndex = cursor.getInt(idColumnIndex) - 1;
            break;
        case MMS:
        case SMS:
            cardIndex = getCardIndexFromItem(cursor.getInt(idColumnIndex));
            break;
        }
        return toSimId(cardIndex);
    }

    @Override
    public int getSimIdFromIntent(SysIdType sysIdType, Intent intent) {
        int result = 0;
        switch (sysIdType) {
        case CALL:
            // Call intents carry no card information here, so this value is returned without
            // passing through toSimId.
            result = -2;
            break;
        case MMS:
            // WAP push intents return -1 without toSimId. Other intents read phoneIdKey, which
            // holds the index plus one, so a missing extra gives index -1 before toSimId.
            if ("android.provider.Telephony.WAP_PUSH_RECEIVED".equals(intent.getAction())) {
                result = -1;
            } else {
                result = toSimId(intent.getIntExtra("phoneIdKey", 0) - 1);
            }
            break;
        case SMS:
            result = toSimId(intent.getIntExtra("phoneIdKey", 0) - 1);
            break;
        }

        return result;
    }

    @Override
    public Object getSmsFragmentText(String text) {
        // Returns a clone of the fragment list that the platform SMS splitter produces.
        return SmsManager.getDefault().divideMessage(text).clone();
    }

    @Override
    public void listen(PhoneStateCallback callback, int events) {
        // The first call for a callback registers both proxies with the given mask. A repeat with
        // the same mask does nothing. LISTEN_NONE drops the map entry, and if it differs from the
        // stored mask the code still falls through to unregister both proxies.
        CardListeners cardListeners = (CardListeners)listenerMap.get(callback);
        if (cardListeners == null) {
            cardListeners = new CardListeners(this, callback, events);
            listenerMap.put(callback, cardListeners);
        } else {
            if (events == PhoneStateListener.LISTEN_NONE) {
                listenerMap.remove(callback);
            }
            if (events == cardListeners.state) {
                return;
            }
            cardListeners.state = events;
        }

        // Both proxies are registered with the same mask on the one TelephonyManager; each proxy
        // tells its card apart by its own card id.
        telephonyManager.listen(cardListeners.firstCardListener, events);
        telephonyManager.listen(cardListeners.secondCardListener, events);
    }

    @Override
    public void setExpandValues(SysIdType sysIdType, Uri uri, ContentValues expandValues,
            String expandField) {
        initPhoneCards();
        switch (sysIdType) {
        case CALL:
            break;
        // setSimId must first have stored the card index under itemInfoid in expandValues; a
        // missing value makes the Integer unboxing throw.
        case MMS:
            // The card index set by setSimId is moved into the itemInfo table
            int cardId = (Integer)expandValues.get(sysSMSColumnName);
            expandValues.remove(sysSMSColumnName);
            // Reads the itemInfo id of the message at uri, then writes network_type as the index
            // plus one and the card's operator into that itemInfo row; if the uri yields no row,
            // nothing is written.
            Cursor c = context.getContentResolver().query(uri,
                    new String[] {
                        sysSMSColumnName
                    }, null, null, null);
            if (c != null && c.moveToFirst()) {
                int item_network_id = c.getInt(0);
                ContentValues update = new ContentValues();
                update.put("network_type", cardId + 1);
                update.put("oper_id", ((PhoneCard)phoneCards.get(cardId)).getCardOperator());
                context.getContentResolver().update(
                        Uri.parse("content://mms-sms/itemInfo"), update,
                        "_id=" + item_network_id, null);
            }
            if (c != null) {
                c.close();
            }
            break;
        case SMS:
            break;
        }
    }

    @Override
    public boolean setMobileDataState(Context context, boolean enable, boolean allowUI) {
        ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true without checking whether the setting took effect.
        cm.setMobileDataEnabled(enable);
        return true;
    }

    @Override
    public void setSimId(SysIdType sysIdType, ContentValues values, int cardId) {
        initPhoneCards();
        switch (sysIdType) {
        case CALL:
            values.put(sysCallColumnName, cardId + 1);
            break;
        case MMS:
            values.put(sysSMSColumnName, cardId);
            break;
        case SMS:
            values.put("oper_id", ((PhoneCard)phoneCards.get(cardId)).getCardOperator());
            values.put("network_type", cardId + 1);
            break;
        }
    }
}
