/*
 * Holds the receiving address list. Each entry is a ReceiveAddressModelListBean that can also
 * travel in an Intent or Bundle as a Parcelable. writeToParcel writes its eight fields and the
 * Parcel constructor reads them back in the same order: two ints and six strings, interleaved.
 */
package com.bravoto.wanpai.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * user.receive.address.list 的返回
 */
public class ReceiveAddressModel {

    private List<ReceiveAddressModelListBean> receiveAddressModelList;

    public List<ReceiveAddressModelListBean> getReceiveAddressModelList() {
        return receiveAddressModelList;
    }

    /**
     * 一条收货地址;以 Parcelable 在地址列表、编辑地址和支付订单页面之间传递
     */
    public static class ReceiveAddressModelListBean implements Parcelable {
        private int id;
        private String cityId;
        private int countryId;
        /**
         * isDefault is a string flag, not a boolean, so compare it as text.
         */
        private String isDefault;
        private String areaAddress;
        private String receiveName;
        private String phone;
        private String detailAddress;

        public int getId() {
            return id;
        }

        public String getCityId() {
            return cityId;
        }

        public int getCountryId() {
            return countryId;
        }

        public String getIsDefault() {
            return isDefault;
        }

        public String getAreaAddress() {
            return areaAddress;
        }

        public String getReceiveName() {
            return receiveName;
        }

        public String getPhone() {
            return phone;
        }

        public String getDetailAddress() {
            return detailAddress;
        }

        /**
         * Lets an empty bean be created without a Parcel.
         */
        public ReceiveAddressModelListBean() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: id, cityId, countryId, isDefault,
         * areaAddress, receiveName, phone, detailAddress. A new field must go at the same place in
         * both methods, or every later value is read from the wrong slot or as the wrong type.
         */
        protected ReceiveAddressModelListBean(Parcel in) {
            id = in.readInt();
            cityId = in.readString();
            countryId = in.readInt();
            isDefault = in.readString();
            areaAddress = in.readString();
            receiveName = in.readString();
            phone = in.readString();
            detailAddress = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(cityId);
            dest.writeInt(countryId);
            dest.writeString(isDefault);
            dest.writeString(areaAddress);
            dest.writeString(receiveName);
            dest.writeString(phone);
            dest.writeString(detailAddress);
        }

        @Override
        public int describeContents() {
            // 0 because the parcel carries no file descriptors.
            return 0;
        }

        /**
         * Android looks up this field by name when unparceling, so it must stay public static
         * final and be called CREATOR.
         */
        public static final Creator<ReceiveAddressModelListBean> CREATOR = new Creator<ReceiveAddressModelListBean>() {
            @Override
            public ReceiveAddressModelListBean createFromParcel(Parcel in) {
                return new ReceiveAddressModelListBean(in);
            }

            @Override
            public ReceiveAddressModelListBean[] newArray(int size) {
                return new ReceiveAddressModelListBean[size];
            }
        };
    }
}
