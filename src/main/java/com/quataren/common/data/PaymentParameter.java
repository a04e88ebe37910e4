/*
 * Carries the parameters of one payment request and passes them between Android components through
 * Parcelable. setPayPassword stores the result of Util.encripher, and getServiceName and
 * getDescription turn null or empty into an empty string. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order. The int array travels inside a Bundle under the
 * key incudeServiceArr.
 */
package com.quataren.common.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quataren.common.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;

public class PaymentParameter implements Parcelable {
    /** 交易类型 */
    private int tradeType;
    /** 支付方式 */
    private int payMod = -1;
    /** 优惠码 */
    private String discountCode = "";
    /** 支付密码 */
    private String payPassword;
    /** 支付对象 */
    private int destinationType;
    /** 支付对象ID */
    private int destinationID;
    /** 交易费用 */
    private float fee;
    /** 描述 */
    private String description;
    /** 消息ID */
    private String msgID;
    /** 服务名称 */
    private String serviceName;
    /** 语音时长*/
    private int duration;
    /** 服务包包含的服务 */
    private int[] incudeServiceArr;
    /** 服务类型 */
    private int serviceType;
    /** 群聊ID */
    private String chatGroupId;
    /**
     * The last value written to and read from the Parcel; toString leaves it out.
     */
    private float balance;

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public String getServiceName() {
        // Replaces null or empty with "" and stores that, so later reads of the field also see ""
        // instead of null.
        if (TextUtils.isEmpty(serviceName)) serviceName = "";
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Leaves payMod at -1 and discountCode at "", with every other field at its Java default until
     * a setter runs.
     */
    public PaymentParameter() {
    }

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public int getPayMod() {
        return payMod;
    }

    public void setPayMod(int payMod) {
        this.payMod = payMod;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        // Stores the result of Util.encripher rather than the argument, so getPayPassword returns
        // the transformed value. The Parcel constructor assigns the field directly, so a value
        // received through a Parcel is not passed through Util.encripher again.
        this.payPassword = Util.encripher(payPassword);
    }

    public int getDestinationType() {
        return destinationType;
    }

    public void setDestinationType(int destinationType) {
        this.destinationType = destinationType;
    }

    public int getDestinationID() {
        return destinationID;
    }

    public void setDestinationID(int destinationID) {
        this.destinationID = destinationID;
    }

    public float getFee() {
        return fee;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public String getDescription() {
        // Follows the same null-or-empty to "" rule as getServiceName.
        if (TextUtils.isEmpty(description)) description = "";
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public ArrayList<Integer> getIncudeServiceArr() {
        // Builds a new boxed list on each call, so changing it leaves the stored array alone. A
        // null array gives an empty list, and {2, 5} becomes [2, 5].
        ArrayList<Integer> incudeServiceList = new ArrayList();
        if (null != incudeServiceArr)
            for (int i = 0; i < incudeServiceArr.length; i++) {
                incudeServiceList.add(incudeServiceArr[i]);
            }
        return incudeServiceList;
    }

    public void setIncudeServiceArr(int[] incudeServiceArr) {
        this.incudeServiceArr = incudeServiceArr;
    }

    /**
     * Wraps the array in a new Bundle under the given key so that writeToParcel can send it with
     * writeBundle.
     */
    private Bundle getBundle(String key, int[] o) {
        Bundle bundle = new Bundle();
        bundle.putIntArray(key, o);
        return bundle;
    }

    @Override public int describeContents() {
        return 0;
    }
    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one for one, with
     * destinationID before destinationType. If a field is added or moved here without the same
     * change there, every later value is read from the wrong position.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tradeType);
        dest.writeInt(payMod);
        dest.writeString(discountCode);
        dest.writeString(payPassword);
        dest.writeFloat(fee);
        dest.writeInt(destinationID);
        dest.writeInt(destinationType);
        dest.writeString(serviceName);
        dest.writeString(description);
        dest.writeString(msgID);
        dest.writeInt(duration);
        dest.writeBundle(getBundle("incudeServiceArr", incudeServiceArr));
        dest.writeInt(serviceType);
        dest.writeString(chatGroupId);
        dest.writeFloat(balance);
    }
    /**
     * Android uses this to rebuild instances from a Parcel; newArray returns an array of nulls of
     * the requested size.
     */
    public static final Creator<PaymentParameter> CREATOR = new Creator<PaymentParameter>() {
        @Override public PaymentParameter createFromParcel(Parcel source) {
            return new PaymentParameter(source);
        }
        @Override public PaymentParameter[] newArray(int size) {
            return new PaymentParameter[size];
        }
    };

    public PaymentParameter(Parcel parcel) {
        tradeType = parcel.readInt();
        payMod = parcel.readInt();
        discountCode = parcel.readString();
        payPassword = parcel.readString();
        fee = parcel.readFloat();
        destinationID = parcel.readInt();
        destinationType = parcel.readInt();
        serviceName = parcel.readString();
        description = parcel.readString();
        msgID = parcel.readString();
        duration = parcel.readInt();
        Bundle bundle = parcel.readBundle(int.class.getClassLoader());
        // Takes the array back out under the key used in writeToParcel, so the two key strings
        // must match.
        incudeServiceArr = bundle.getIntArray("incudeServiceArr");
        serviceType = parcel.readInt();
        chatGroupId = parcel.readString();
        balance = parcel.readFloat();
    }

    @Override public String toString() {
        // Arrays.toString prints the elements of the int array rather than an array reference.
        return "PaymentParameter [tradeType=" + tradeType + ", payMod=" + payMod + ", discountCode=" + discountCode
            + ", payPassword=" + payPassword + ", destinationType=" + destinationType + ", destinationID="
            + destinationID + ", fee=" + fee + ", description=" + description + ", msgID=" + msgID + ", serviceName="
            + serviceName + ", duration=" + duration + ", incudeServiceArr=" + Arrays.toString(incudeServiceArr)
            + ", serviceType=" + serviceType + ", chatGroupId=" + chatGroupId + "]";
    }
}
