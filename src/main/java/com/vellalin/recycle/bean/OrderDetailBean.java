/*
 * Server answer for one recycling order. It holds the order's number, status, appointment, remarks
 * and flags, plus the pickup address as an AddressBean, the assigned recycler, the recycler's live
 * position and the goods with their pictures. Every field is a string, so statuses, weights and
 * coordinates are compared or parsed as text.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class OrderDetailBean extends BaseBean {
    public DataBean data;

    /** status "0".."7"; the flags are "1" once complained / evaluated. */
    public static class DataBean {
        public String id;
        public String orderNum;
        public String status;
        public String reason;
        public String appointmentDay;
        public String appointmentTime;
        public String qrCodeurl;
        public String updateDate;
        public String remark;
        public String complaintFlag;
        public String evaluateFlag;
        public AddressBean imemberAddressEntity;
        /**
         * Gson leaves this null when the JSON has no such object, so readers must check it before
         * use.
         */
        public RecyclerBean irecyclerUserEntity;
        public IcurrentPositionDTOBean icurrentPositionDTO;
        public List<RecoveryGoodsDTOBean> recoveryGoodsDTO;

        public static class RecyclerBean {
            public String id;
            public String recyclerName;
            public String recyclerPicture;
            public String recyclerTel;
        }

        /** Where the recycler is now. */
        public static class IcurrentPositionDTOBean {
            public String latitude;
            public String longitude;
            public String recyclerName;
            public String weight;
            public String recyclerPicture;
            public String recyclerId;
        }

        /**
         * One goods entry, also used by OrderBean's list. Its weight is a string.
         */
        public static class RecoveryGoodsDTOBean {
            public String id;
            public String goodsName;
            public String recoveryType;
            public String weight;
            public List<RecoveryPictureDTOBean> recoveryPictureDTOS;
        }

        public static class RecoveryPictureDTOBean {
            public String pictureName;
        }
    }
}
