/*
 * Builds receipts by writing the class's byte arrays and GBK-encoded lines straight to a connected
 * socket's output stream. printOrder and printTest share one shape: they start with INIT, switch
 * alignment, size and bold around each block, and end with FEED_CUT and a flush. Both return false
 * instead of throwing when the socket is null or a write fails. text adds the newline that ends
 * every line.
 */
package com.pririto.utils.util;

import android.bluetooth.BluetoothSocket;

import com.pririto.model.Item;
import com.pririto.model.Order;
import com.pririto.model.OrderGroup;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/** Prints orders and a test page as ESC/POS text (GBK) on a connected Bluetooth printer. */
public class PrintUtil {
    private static final byte[] INIT = {0x1B, 0x40};
    private static final byte[] CENTER = {0x1B, 0x61, 0x01};
    private static final byte[] LEFT = {0x1B, 0x61, 0x00};
    private static final byte[] BOLD_ON = {0x1B, 0x45, 0x01};
    private static final byte[] BOLD_OFF = {0x1B, 0x45, 0x00};
    private static final byte[] BIG = {0x1D, 0x21, 0x11};
    private static final byte[] NORMAL = {0x1D, 0x21, 0x00};
    private static final byte[] FEED_CUT = {0x1B, 0x64, 0x04, 0x1D, 0x56, 0x01};
    private static final String LINE = "--------------------------------";

    public static boolean printOrder(BluetoothSocket socket, Order order) {
        if (socket == null) {
            return false;
        }
        try {
            OutputStream os = socket.getOutputStream();
            os.write(INIT);
            os.write(CENTER);
            os.write(BIG);
            os.write(BOLD_ON);
            // The header holds the day serial and the name from platformName under BIG and
            // BOLD_ON; NORMAL and BOLD_OFF follow at once so later lines do not inherit them.
            text(os, "#" + order.getDaySn() + " " + platformName(order.getType()));
            os.write(NORMAL);
            os.write(BOLD_OFF);
            os.write(LEFT);
            text(os, "下单时间：" + DateUtils.getStringDate3(new Date(order.getCreateAt())));
            // Booked orders print the delivery time as MM-dd HH:mm; other orders print a fixed
            // immediate-delivery line.
            text(os, order.isBook() ? "送达时间：" + DateUtils.getStringDate4(new Date(order.getDeliverTime())) : "马上送达");
            text(os, "订单号：" + order.getPlfOrderId());
            text(os, LINE);
            for (Item item : order.getItems()) {
                text(os, item.getName());
                text(os, "    x" + item.getQuantity() + "    " + item.getTotal());
            }
            text(os, LINE);
            for (OrderGroup group : order.getOrderGroups()) {
                text(os, group.getName() + "    " + group.getPrice());
            }
            // Bold is switched on only for the total line.
            os.write(BOLD_ON);
            text(os, "合计：" + order.getTotalPrice() + "元");
            os.write(BOLD_OFF);
            text(os, LINE);
            os.write(BIG);
            text(os, order.getDeliverPoi());
            text(os, order.getConsigness() + " " + order.getPhone());
            // A null or empty description skips the remark line entirely.
            if (order.getDescription() != null && !"".equals(order.getDescription())) {
                text(os, "备注：" + order.getDescription());
            }
            os.write(NORMAL);
            os.write(FEED_CUT);
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean printTest(BluetoothSocket socket) {
        if (socket == null) {
            return false;
        }
        try {
            OutputStream os = socket.getOutputStream();
            os.write(INIT);
            os.write(CENTER);
            os.write(BIG);
            text(os, "打印测试");
            os.write(NORMAL);
            text(os, "打印机连接成功");
            text(os, DateUtils.getStringDate3(new Date()));
            os.write(LEFT);
            text(os, LINE);
            os.write(FEED_CUT);
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String platformName(String type) {
        // An unknown or null type code gives an empty name, which leaves only the serial in the
        // header.
        if ("mt".equals(type)) {
            return "美团外卖";
        } else if ("ele".equals(type)) {
            return "饿了么";
        } else if ("bd".equals(type)) {
            return "百度外卖";
        }
        return "";
    }

    private static void text(OutputStream os, String s) throws IOException {
        // Each call ends its own line, so the next text starts on a fresh line.
        os.write((s + "\n").getBytes("GBK"));
    }
}
