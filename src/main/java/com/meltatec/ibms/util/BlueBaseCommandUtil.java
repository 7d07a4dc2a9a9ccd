/*
 * Builds text commands for a battery management device, sends them through a ChatClient, and turns
 * the hex replies back into readable values. Outgoing settings become segments of a
 * four-hex-character id, a two-character byte count and the value in hex, joined after the word
 * settingset. parseStr reverses this: it splits a reply after its two-character type into the same
 * segments and decodes each one by that type's rules. getInstance(client) stores one shared
 * instance in a static field, and the no-argument getInstance returns null until that has run. The
 * send methods use the held client, while the encode and parse helpers are static and never touch
 * the instance.
 */
package com.meltatec.ibms.util;

import com.meltatec.ibms.bluetooth.ByteHexUtil;
import com.meltatec.ibms.bluetooth.ChatClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlueBaseCommandUtil {

    /**
     * Connection used by every send method. The constructor sets it and nothing replaces it, so
     * switching clients needs a new instance from getInstance(client).
     */
    private ChatClient client;
    /**
     * Last instance made by getInstance(client), or null until that has been called once.
     */
    private static BlueBaseCommandUtil instance = null;

    /**
     * Makes a new instance on every call and replaces the shared one, so code still holding an
     * earlier instance keeps sending through the old client. A null client throws before the
     * shared instance changes.
     */
    public static BlueBaseCommandUtil getInstance(ChatClient client) {
        if (client == null)
            throw new RuntimeException("缺少连接的客户端");
        instance = new BlueBaseCommandUtil(client);
        return instance;
    }

    /**
     * Returns the instance from the most recent getInstance(client) call, or null if there has
     * been none, so callers must not assume it is set.
     */
    public static BlueBaseCommandUtil getInstance() {
        return instance;
    }

    private BlueBaseCommandUtil(ChatClient client) {
        this.client = client;
    }


    /**
     * Passes the listener to the client. Every send method here returns void, so replies do not
     * come back through them.
     */
    public void setListener(ChatClient.GetMase getMase) {
        if (client != null) {
            client.setListener(getMase);
        }
    }

    /**
     * 设置参数读取
     */
    public void settingread() {
        if (client != null) {
            client.send("settingread");
        }
    }


    /**
     * 状态读取
     */
    public void stateread() {
        if (client != null) {
            client.send("stateread");
        }
    }


    /**
     * 将各设置项按协议编码后发送
     */
    public void settingset(String itemStr) {
        if (client != null) {
            // The whole encoded body goes out as one message, and any field missing from the JSON
            // adds nothing to it.
            client.send(settingsetCmd(itemStr));
        }
    }

    /**
     * The settingset command that settingset sends, built from its JSON; BleUtil sends it too.
     */
    public static String settingsetCmd(String itemStr) {
        // Each setter below replaces a field's raw value with its encoded segment: the id, then
        // "0" and the byte count, then the value in hex. After that the bean holds wire text
        // rather than user values.
        String cmd = "settingset";
        // A field missing from the JSON stays null, passes through the encoders as null, and adds
        // nothing to the result.
        ParamSettingItemSet item = GsonUtil.GsonToBean(itemStr, ParamSettingItemSet.class);
        // Worked case: a value of "4.2" becomes 420, which is hex 1a4, padded to two bytes, so the
        // segment is 00010201a4.
        item.setChargingprotectionVoltage(correcting(item.getChargingprotectionVoltage(), 2, "0001"));
        item.setDischargeprotectionVoltage(correcting(item.getDischargeprotectionVoltage(), 2, "0002"));
        item.setCargingRecoveryVoltage(correcting(item.getCargingRecoveryVoltage(), 2, "0005"));
        item.setDischargeRecoveryVoltage(correcting(item.getDischargeRecoveryVoltage(), 2, "0006"));
        // Switch values are not converted as numbers. switchChange turns "2" into "0", and cal
        // treats the text itself as hex digits, so "1" becomes 00110101 and "2" becomes 00110100.
        item.setChargingSwitch(cal(switchChange(item.getChargingSwitch()), 1, "0011"));
        item.setDischargeSwitch(cal(switchChange(item.getDischargeSwitch()), 1, "0012"));
        // Whole-number fields use toHexCorrecting, which does not scale by 100, so an alarm value
        // of 20 becomes 00160114.
        item.setResidualCapacityAlarmValue(toHexCorrecting(item.getResidualCapacityAlarmValue(), 1, "0016"));
        item.setBatteryNumberSetting(toHexCorrecting(item.getBatteryNumberSetting(), 1, "0017"));
        item.setTemperatureProtectionValueOfProtectionPlate(correcting(item.getTemperatureProtectionValueOfProtectionPlate(), 2, "000C"));
        item.setBatteryTemperatureProtectionValue(correcting(item.getBatteryTemperatureProtectionValue(), 2, "000E"));
        item.setBatteryTemperatureRecoveryValue(correcting(item.getBatteryTemperatureRecoveryValue(), 2, "000F"));
        item.setTemperatureRecoveryValueOfProtectionPlate(correcting(item.getTemperatureRecoveryValueOfProtectionPlate(), 2, "0018"));
        item.setLowTemperatureProtectionValue(correcting(item.getLowTemperatureProtectionValue(), 2, "0019"));
        item.setLowTemperatureRecoveryValue(correcting(item.getLowTemperatureRecoveryValue(), 2, "0020"));
        // toString joins the segments in its own fixed order, which is not the order of the
        // setters above.
        cmd += item.toString();
        return cmd;
    }


    /**
     * Encodes a flat JSON map of short key names and decimal strings into one settingset command.
     * It uses the same ids as settingsetCmd but takes values already in device units, so nothing
     * is scaled by 100. Keys not matched below are skipped without notice, and the segments follow
     * the map's iteration order.
     */
    public void settingsetonekeyHard(String itemStr) {
        if (client != null) {
            LogUtil.d("settingsetonekeyHard", "------------" + itemStr);
            Map<String, String> result = GsonUtil.GsonToMaps(itemStr);
            String cmdText = "";
            int decimalIndex = 0;

            for (String key : result.keySet()) {
                decimalIndex = 0;
                try {
                    decimalIndex = Integer.parseInt(result.get(key), 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This parse has no guard, so a value that is not a decimal integer throws out of
                // the method and nothing is sent. The cast keeps only the low 16 bits, so the
                // value is read as a signed two-byte number.
                short temp = (short) (Integer.parseInt(result.get(key)));
                String temphex = "";
                if (temp < 0) {
                    // Negative two-byte values go out as sign-magnitude, as settingset sends
                    // and parseSetting reads them: the top bit set on the magnitude, so -550 is
                    // sent as 8226.
                    temphex = temphex + StringUtil.numToHex16(0x8000 | -temp);
                } else {
                    // Non-negative values use the parsed int directly. One-byte keys ignore
                    // temphex and encode decimalIndex with numToHex8 instead.
                    temphex += StringUtil.numToHex16(decimalIndex);
                }

                if (key.equals("chPtVolt")) {  //充电电压保护
                    // Each segment is the four-character id, then "0" and the byte count (here
                    // 0001 and 02), then the value in hex.
                    cmdText = cmdText + "00010" + "2" + temphex;
                } else if (key.equals("dChPtVolt")) {  //放电电压保护
                    cmdText = cmdText + "00020" + "2" + temphex;

                } else if (key.equals("chReVolt")) {  //充电保护恢复
                    cmdText = cmdText + "00050" + "2" + temphex;

                } else if (key.equals("dChReVolt")) {  //放电保护恢复
                    cmdText = cmdText + "00060" + "2" + temphex;

                } else if (key.equals("chSwith")) {  //充电开关
                    cmdText = cmdText + "00110" + "1" + StringUtil.numToHex8(decimalIndex);

                } else if (key.equals("dChSwith")) {  //放电开关
                    cmdText = cmdText + "00120" + "1" + StringUtil.numToHex8(decimalIndex);

                } else if (key.equals("surSocWarn")) {  //剩余电量报警
                    cmdText = cmdText + "00160" + "1" + StringUtil.numToHex8(decimalIndex);

                } else if (key.equals("batNum")) {  //电池数量
                    cmdText = cmdText + "00170" + "1" + StringUtil.numToHex8(decimalIndex);

                } else if (key.equals("mosOvTmp")) {  //保护板温度保护
                    cmdText = cmdText + "000C0" + "2" + temphex;

                } else if (key.equals("batOvTmp")) {  //电池板温度保护
                    cmdText = cmdText + "000E0" + "2" + temphex;

                } else if (key.equals("batReTmp")) {  //电池板温度恢复
                    cmdText = cmdText + "000F0" + "2" + temphex;

                } else if (key.equals("mosReTmp")) {  //保护板温度恢复
                    cmdText = cmdText + "00180" + "2" + temphex;

                } else if (key.equals("lowPtTmp")) {  //低温保护
                    cmdText = cmdText + "00190" + "2" + temphex;

                } else if (key.equals("lowReTmp")) {  //低温保护恢复
                    cmdText = cmdText + "00200" + "2" + temphex;
                }
            }
            // Sent even if no key matched, in which case only the bare word settingset goes out.
            client.send("settingset" + cmdText);
        }
    }


    /**
     * Sends a body that is already encoded. The JSON must carry the full segment text under
     * blevalue, which is added unchanged. If blevalue is absent, string concatenation adds the
     * text null instead.
     */
    public void settingsetonekeyExt(String itemStr) {
        Map<String, String> result = GsonUtil.GsonToMaps(itemStr);
        String value = result.get("blevalue");
        if (client != null) {
            client.send("settingset" + value);
        }
    }


    /**
     * Encodes a flat JSON map into a settingset command using a different id table from
     * settingsetonekeyHard. The same key names map to other ids here, so chPtVolt is 0008 rather
     * than 0001. Values go out as plain hex with no sign-magnitude step, except the three array
     * keys, which carry comma-separated lists.
     */
    public void settingsetonekey(String itemStr) {
        if (client != null) {
            LogUtil.d("btlog_settingsetonekey", "------------" + itemStr);
            Map<String, String> result = GsonUtil.GsonToMaps(itemStr);
            String cmdText = "";
            int decimalIndex = 0;
            String[] values = null;

            for (String key : result.keySet()) {
                decimalIndex = 0;
                try {
                    // A value that is not a decimal integer leaves decimalIndex at 0, so its
                    // segment is still sent with the value 0. Array values always fail this parse
                    // and are handled by their own parsing below.
                    decimalIndex = Integer.parseInt(result.get(key), 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (key.equals("batType")) {          //电池类型
                    cmdText = cmdText + "00010" + "1" + StringUtil.numToHex8(decimalIndex);
                } else if (key.equals("batNum")) {   // 电池数量
                    cmdText = cmdText + "00020" + "1" + StringUtil.numToHex8(decimalIndex);
                } else if (key.equals("sChPtVolt")) {  //单体充电电压保护
                    cmdText = cmdText + "00030" + "2" + StringUtil.numToHex16(decimalIndex);
                } else if (key.equals("sChReVolt")) {  //单体充电电压恢复
                    cmdText = cmdText + "00040" + "2" + StringUtil.numToHex16(decimalIndex);
                } else if (key.equals("sDchPtVolt")) {  //单体放电电压保护
                    cmdText = cmdText + "00050" + "2" + StringUtil.numToHex16(decimalIndex);
                } else if (key.equals("sDchReVolt")) {  //单体放电电压恢复
                    cmdText = cmdText + "00060" + "2" + StringUtil.numToHex16(decimalIndex);
                } else if (key.equals("sDifVoltPt")) {  //单体压差保护
                    cmdText = cmdText + "00070" + "2" + StringUtil.numToHex16(decimalIndex);
                } else if (key.equals("chPtVolt")) {  // 充电电压保护
                    cmdText = cmdText + "00080" + "2" + StringUtil.numToHex16(decimalIndex);
                } else if (key.equals("chReVolt")) {  // 充电电压恢复
                    cmdText = cmdText + "00090" + "2" + StringUtil.numToHex16(decimalIndex);
                } else if (key.equals("dChPtVolt")) {  //放电电压保护
                    cmdText = cmdText + "000A0" + "2" + StringUtil.numToHex16(decimalIndex);
                } else if (key.equals("dChReVolt")) {  //放电电压恢复
                    cmdText = cmdText + "000B0" + "2" + StringUtil.numToHex16(decimalIndex);

                } else if (key.equals("secChPtVolt")) {  // 二级充电电压
                    cmdText = cmdText + "000C0" + "2" + StringUtil.numToHex16(decimalIndex);
                } else if (key.equals("secDchPtVolt")) {  //  二级放电电压
                    cmdText = cmdText + "000D0" + "2" + StringUtil.numToHex16(decimalIndex);
                } else if (key.equals("standCapSet")) {  //标准容量
                    // The only four-byte item: the length field is 04 and numToHex32 supplies the
                    // value.
                    cmdText = cmdText + "00110" + "4" + StringUtil.numToHex32(decimalIndex);
                } else if (key.equals("standCur")) {  //标准电流
                    cmdText = cmdText + "00120" + "2" + StringUtil.numToHex16(decimalIndex);
                } else if (key.equals("blanceSwith")) {  //均衡开关
                    cmdText = cmdText + "00130" + "1" + StringUtil.numToHex8(decimalIndex);
                } else if (key.equals("blanceVolt")) {  //均衡电压
                    cmdText = cmdText + "00140" + "2" + StringUtil.numToHex16(decimalIndex);

                } else if (key.equals("blanceCur")) {  //均衡电流
                    cmdText = cmdText + "00150" + "2" + StringUtil.numToHex16(decimalIndex);

                } else if (key.equals("chSwith")) {  //充电开关
                    cmdText = cmdText + "00160" + "1" + StringUtil.numToHex8(decimalIndex);

                } else if (key.equals("dChSwith")) {  //放电开关
                    cmdText = cmdText + "00170" + "1" + StringUtil.numToHex8(decimalIndex);

                } else if (key.equals("surSocWarn")) {  //剩余电量报警
                    cmdText = cmdText + "00180" + "1" + StringUtil.numToHex8(decimalIndex);

                } else if (key.equals("lowMode")) {
                    cmdText = cmdText + "001C0" + "1" + StringUtil.numToHex8(decimalIndex);
                } else if (key.equals("lowModeVa")) {
                    cmdText = cmdText + "001D0" + "1" + StringUtil.numToHex8(decimalIndex);
                } else if (key.equals("pdmosLoad")) {  //负载
                    cmdText = cmdText + "00200" + "1" + StringUtil.numToHex8(decimalIndex);
                } else if (key.equals("chPtArray")) {  //不同温度充电保护
                    // The length byte 12 is fixed at hex 0x12, which is 18 bytes or nine two-byte
                    // values, so the list needs exactly nine entries to match it. An entry that is
                    // not an integer throws out of the method and nothing is sent.
                    values = result.get(key).split(",");
                    String temp = "";
                    for (int i = 0; i < values.length; i++) {
                        temp += StringUtil.numToHex16(Integer.parseInt(values[i]));
                    }
                    cmdText = cmdText + "000E12" + temp;
                } else if (key.equals("dChPtArray")) {  //不同温度放电保护
                    // Uses the same fixed 18-byte length as chPtArray, so this list also needs
                    // nine entries.
                    values = result.get(key).split(",");
                    String temp = "";
                    for (int i = 0; i < values.length; i++) {
                        temp += StringUtil.numToHex16(Integer.parseInt(values[i]));
                    }
                    cmdText = cmdText + "000F12" + temp;
                } else if (key.equals("tempArray")) {  //不同温度容量系数
                    // Length 0x28 is 40 bytes, or twenty two-byte values. Unlike every other key,
                    // negative entries here go out in two's complement, not sign-magnitude.
                    values = result.get(key).split(",");
                    String temp = "";
                    for (int i = 0; i < values.length; i++) {
                        short tp = (short)Integer.parseInt(values[i]);
                        if (tp < 0) {
                            // toHexString of a negative short gives eight hex digits from the
                            // sign-extended int, such as fffffffb for -5. Dropping the first four
                            // digits leaves fffb.
                            temp += Integer.toHexString(tp).substring(4);
                        } else {
                            temp += StringUtil.numToHex16(tp);
                        }
                    }
                    cmdText = cmdText + "001028" + temp;
                }

                LogUtil.d("btlog_settingsetonekey", "---key="+key+"----comand="+cmdText);

            }
            // As in settingsetonekeyHard, an empty map still sends the bare word settingset.
            client.send("settingset" + cmdText);
        }
    }

    /**
     * Turns "2" into "0" and returns any other value unchanged, including null and empty.
     * parseSetting turns a received 0 back into 2 for ids 0011 and 0012.
     */
    private static String switchChange(String value) {
        if (StringUtil.isNotEmpty(value) && "2".equals(value)) {
            value = "0";
        }
        return value;
    }

    /**
     * 整型转换成带符号位（最高位）的16进制
     */
    private static String toHexCorrecting(String value, int len, String commandString) {

        // Null passes straight through, so an absent field stays absent in the bean.
        if (value == null) {
            return null;
        }
        boolean negative = false;
        // The sign is removed here and put back as the top bit during padding, which gives
        // sign-magnitude rather than two's complement. For example, -20 with len 1 becomes
        // 10010100, which is hex 94.
        if (value.startsWith("-")) {
            negative = true;
            value = value.substring(1);
        }
        String valueString = Integer.toBinaryString(Integer.parseInt(value));
        int blen = len * 8;
        if (valueString.length() < blen) {
            int weishu = blen - valueString.length();
            // Each pass adds one character to the front, so the last pass writes the leftmost bit,
            // and that pass writes the sign. The magnitude must therefore fit in len*8-1 bits for
            // the sign to have room.
            for (int i = 0; i < weishu; i++) {
                if (i == weishu - 1) {
                    if (negative) {
                        valueString = "1" + valueString;
                    } else {
                        valueString = "0" + valueString;
                    }
                }else {
                    valueString = "0" + valueString;
                }
            }
        } else if (valueString.length() > blen) {
            // A value that is too wide only raises a toast. Encoding continues, cal raises its own
            // toast, and the oversized segment is still returned.
            ToastUtil.showMsg("蓝牙设置参数不合法");
        }
        // parseInt in base 2 followed by toHexString drops leading zeros, so cal has to pad the
        // hex back out to 2*len digits.
        String hexString = Integer.toHexString(Integer.parseInt(valueString, 2));
        return cal(hexString,len,commandString);
    }

    /**
     * 数值乘以100后转换成带符号位（最高位）的16进制
     */
    private static String correcting(String value, int len, String commandString) {
        // Null passes through, as in toHexCorrecting, so absent settings stay out of the command.
        if (value == null) {
            return null;
        }

        boolean negative = false;
        if (value.startsWith("-")) {
            negative = true;
            value = value.substring(1);
        }
        // Scaled by 100 and rounded to the nearest hundredth, so 4.20 is sent as 420. 12.5
        // becomes 1250 and is sent as 04e2, while -5.5 becomes 550 with the top bit set, 8226. For
        // len 2 the magnitude must stay at or below 327.67 so the sign bit has room.
        String valueString = Integer.toBinaryString(Math.round(100 * Float.parseFloat(value)));
        // Padding and sign placement work as in toHexCorrecting: the last padding pass writes the
        // sign as the leftmost bit.
        int blen = len * 8;
        if (valueString.length() < blen) {
            int weishu = blen - valueString.length();
            for (int i = 0; i < weishu; i++) {
                if (i == weishu - 1) {
                    if (negative) {
                        valueString = "1" + valueString;
                    } else {
                        valueString = "0" + valueString;
                    }
                }else {
                    valueString = "0" + valueString;
                }
            }
        } else if (valueString.length() > blen) {
            ToastUtil.showMsg("蓝牙设置参数不合法");
        }
        // toHexString gives lower-case hex with no leading zeros, so 420 becomes 1a4 and cal pads
        // it to 01a4.
        String hexString = Integer.toHexString(Integer.parseInt(valueString, 2));

        return cal(hexString,len,commandString);
    }


    /**
     * Pads hexstr on the left with zeros to 2*len digits and puts the id and a length field ("0"
     * plus len) in front, so cal("1a4", 2, "0001") returns 00010201a4. The length field is two
     * characters only while len is one digit, and every caller here passes 1 or 2.
     */
    private static String cal(String hexstr, int len, String comandString) {
        if (hexstr == null) {
            return null;
        }
        int dertlen = len * 2;
        if (hexstr.length() < dertlen) {
            int weishu = dertlen - hexstr.length();
            for (int i = 0; i < weishu; i++) {
                hexstr = "0" + hexstr;
            }
        } else if (hexstr.length() > dertlen) {
            // Longer input is only reported by a toast and is returned as it is, neither padded
            // nor cut.
            ToastUtil.showMsg("蓝牙设置参数不合法");
        }

        return comandString + "0" + len + hexstr;
    }


    /**
     * 重启
     */
    public void restart() {
        if (client != null) {
            client.send("restart");
        }
    }

    /**
     * 复位
     */
    public void reset() {
        if (client != null) {
            client.send("reset");
        }
    }

    /**
     * 强制放电
     */
    public void forceDis() {
        if (client != null) {
            client.send("FORCEDIS");
        }
    }

    /**
     * 强制加热
     */
    public void forceHeat() {
        if (client != null) {
            client.send("FORCEHEAT");
        }
    }

    /**
     * 定位
     */
    public void locate() {
        if (client != null) {
            client.send("locate");
        }
    }

    public void mreboot() {
        if (client != null) {
            client.send("mreboot");
        }
    }

    public void shutdownSleep() {
        if (client != null) {
            client.send("textcmd###MDESETMCUCMD###[BMS|ENTRY|SLEEP,ON]#");
        }
    }

    public void init() {
        if (client != null) {
            client.send("MTKSPPForMMI");
        }
    }

    public void sendMsg(String msg) {
        if (client != null) {
            // Sends the text unchanged, with no segment encoding.
            client.send(msg);
        }
    }


    /**
     * One segment of a reply. command is the four-hex-character id, length is the
     * two-hex-character byte count, content is 2*length hex characters of value, and contentDesc
     * is the readable text set by the parse methods.
     */
    public static class ItemCommand {
        private String command;  //指令
        private String length;  //内容长度
        private String content; //内容
        private String contentDesc;
        private String name;


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContentDesc() {
            return contentDesc;
        }

        public void setContentDesc(String contentDesc) {
            this.contentDesc = contentDesc;
        }

        /**
         * Counts characters, not bytes, so it equals how far this segment moved through the reply
         * string; for "0001020190" it is 10. getCommand relies on this to find the next segment.
         * It throws if any of the three parts is unset.
         */
        public int getTotalLength() {
            return command.length() + length.length() + content.length();
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Result of parseStr. commandId is the reply's first two characters, commandNameId is a label
     * set only for D1, E1, D2 and E2 (null for other types), and commands holds the segments in
     * reply order.
     */
    public static class BaseResp {

        private String commandId;

        private String commandNameId;

        List<ItemCommand> commands;

        public List<ItemCommand> getCommands() {
            return commands;
        }

        public void setCommands(List<ItemCommand> commands) {
            this.commands = commands;
        }

        public String getCommandId() {
            return commandId;
        }

        public void setCommandId(String commandId) {
            this.commandId = commandId;
        }

        public void setCommandNameId(String commandNameId) {
            this.commandNameId = commandNameId;
        }

        public String getCommandNameId() {
            return commandNameId;
        }
    }


    /**
     * Reads one segment starting at fromIndex: four id characters, two length characters read as
     * hex, then twice that many content characters. For example, "0001020190" gives id 0001,
     * length 02 and content 0190. A truncated reply throws StringIndexOutOfBoundsException, which
     * parseStr catches.
     */
    private static ItemCommand getCommandItem(int fromIndex, String command, String type) throws Exception {
        command = command.substring(fromIndex);
        String id = command.substring(0, 4);
        String length = command.substring(4, 6);
        String content = command.substring(6, Integer.parseInt(length, 16) * 2 + 6);
        ItemCommand item = new ItemCommand();
        item.setCommand(id);
        item.setLength(length);
        item.setContent(content);
        // The content is decoded right away by reply type, so every listed item already has its
        // description.
        return parseItem(item, type);
    }

    /**
     * Splits the rest of the reply into segments recursively. After adding each segment it
     * recomputes the offset from zero as the sum of every listed item's total length, so the list
     * passed in must start empty. Parsing stops once the offset reaches the string's length, and
     * each segment adds one level of recursion.
     */
    private static List<ItemCommand> getCommand(int fromIndex, String command, List<ItemCommand> list, String type) throws Exception {
        list.add(getCommandItem(fromIndex, command, type));
        int offset = 0;
        for (int i = 0; i < list.size(); i++) {
            ItemCommand item = list.get(i);
            offset += item.getTotalLength();
        }
        if (offset < command.length()) {
            return getCommand(offset, command, list, type);
        }
        return list;
    }


    /**
     * 解析底层返回的字符串
     */
    public static BaseResp parseStr(String command) {
        BaseResp baseResp = new BaseResp();
        // A reply shorter than two characters throws here, outside the try, instead of returning
        // null.
        baseResp.setCommandId(command.substring(0, 2));
        LogUtil.d("parseStr", "command===" + command);
        // Types other than these four get no label. They are still split into segments, but
        // parseItem decodes nothing for them.
        if (baseResp.getCommandId().toUpperCase().equals("D1")
                || baseResp.getCommandId().toUpperCase().equals("E1")) {
            baseResp.setCommandNameId("状态数据");
        } else if (baseResp.getCommandId().toUpperCase().equals("D2")
                || baseResp.getCommandId().toUpperCase().equals("E2")) {
            baseResp.setCommandNameId("设置数据");
        }
        command = command.substring(2);
        List<ItemCommand> lists = null;
        try {
            // Any failure while splitting or decoding makes the whole reply return null, and no
            // partial list is kept. A reply of exactly two characters also ends here, because
            // reading an id from the empty body throws.
            lists = getCommand(0, command, new ArrayList<>(), baseResp.getCommandId());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        baseResp.setCommands(lists);
        return baseResp;
    }

    /**
     * Searches the list for an id that matches exactly, including case, in the form it was
     * received, since ids are stored with their case unchanged. Returns null when nothing matches.
     * baseResp must have commands set, which parseStr ensures for every non-null result.
     */
    public static ItemCommand getItem(BaseResp baseResp, String key) {
        ItemCommand itemCommand = null;
        for (int i = 0; i < baseResp.getCommands().size(); i++) {
            itemCommand = baseResp.getCommands().get(i);
            if (itemCommand.getCommand().equals(key)) {
                break;
            }
            itemCommand = null;
        }
        return itemCommand;
    }

    /**
     * Picks the decoder from the reply type, ignoring case, and returns the same object it was
     * given. An unknown type leaves contentDesc null.
     */
    public static ItemCommand parseItem(ItemCommand itemCommand, String type) {
        if (type.toLowerCase().equals("d1")) {
            parseStatus(itemCommand);
        } else if (type.toLowerCase().equals("d2")) {
            parseSetting(itemCommand);
        } else if (type.toLowerCase().equals("e1")) {
            parseSoftStatus(itemCommand);
        } else if (type.toLowerCase().equals("e2")) {
            parseSoftSetting(itemCommand);
        }
        return itemCommand;
    }


    /**
     * Splits text into pieces of len characters. If the text length is not a multiple of len, the
     * last piece throws.
     */
    private static List<String> strToList(String text, int len) {
        List<String> info = new ArrayList<String>();
        for (int i = 0; i < text.length(); i += len) {
            info.add(text.substring(i, i + len));
        }
        return info;
    }

    /**
     * 软件状态信息
     */
    private static void parseSoftStatus(ItemCommand command) {
        // Decodes one segment of an E1 reply into contentDesc, and ids not listed below leave it
        // unchanged. volat is the whole content read as one hex int. Content longer than eight hex
        // digits, or above Integer.MAX_VALUE, fails that parse and leaves volat at 0, which only
        // matters for the branches that use volat.
        String content = command.getContent();
        String key = command.getCommand().toUpperCase();
        int volat = 0;
        String desc = null;
        try {
            volat = Integer.parseInt(content, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (key) {
            case "1100":
            case "0001":
            case "0002":
            case "0003":
            case "0033":
            case "0034":
            case "0035":
            case "0060":
            case "0062":
            case "0063":
            case "0064":
            case "0065":
            case "00AA":
                // These ids show the content as a plain decimal number.
                command.setContentDesc(volat + "");
                break;
            case "00AF":
                LogUtil.e("bttest", "------00AF===" + volat);
                command.setContentDesc(volat + "");
                break;
            case "0027":
            case "0028":
            case "0031":
            case "0032":
            case "0037":
            case "0038":
            case "0039":
            case "003A":
                // 按字节转字符，0031 遇到 0 字节截止
                byte[] arr = ByteHexUtil.hexToByteArray(content);
                StringBuilder sb = new StringBuilder();
                for (byte b : arr) {
                    if (b == 0 && key.equals("0031")) {
                        break;
                    }
                    // Each byte is cast straight to char, so this reads single-byte text. Ids
                    // other than 0031 keep any zero bytes as NUL characters.
                    sb.append((char) b);
                }
                // For 0032, content of exactly forty zero digits (twenty zero bytes) shows as "0".
                // Zeros of any other length still become NUL characters.
                if (content.equals("0000000000000000000000000000000000000000") && key.equals("0032")) {
                    desc = "0";
                } else {
                    desc = sb.toString();
                }
                command.setContentDesc(desc);
                break;
            case "0036":
            case "0061":
                byte[] arrays = StringUtil.hexStringToByte(content);
                desc = "";
                // One pass per byte of content, and each byte is printed as a signed Java byte
                // value.
                for (int i = 0; i < content.length() / 2; i++) {
                    desc += (int) arrays[i] + ",";
                }
                // desc still refers to the "" literal only when nothing was appended. The identity
                // test therefore removes the trailing comma only when one exists, and an empty
                // content gives an empty description.
                desc = (desc == "" ? desc : desc.substring(0, desc.length() - 1));
                command.setContentDesc(desc);
                break;
            case "0004":
                // Splits the content into four-character groups and joins the raw hex with commas,
                // with no conversion.
                List<String> strs04 = StringUtil.getStrList(content, 4, content.length() / 4);
                desc = "";
                for (int i = 0; i < strs04.size(); i++) {
                    desc += strs04.get(i) + ",";
                }
                desc = (desc == "" ? desc : desc.substring(0, desc.length() - 1));
                command.setContentDesc(desc);
                break;
            case "0005":
            case "0006":
            case "0007":
            case "0008":
            case "0009":
            case "000A":
            case "000B":
            case "000C":
            case "000D":
            case "000E":
            case "000F":
            case "0010":
            case "0011":
            case "0012":
            case "0013":
            case "0014":
            case "0015":
            case "0016":
            case "0017":
            case "0018":
            case "001A":
            case "0020":
            case "0021":
            case "0022":
            case "0023":
            case "0024":
            case "0025":
            case "0026":
                // These ids keep the raw hex content as their description, with no conversion.
                desc = "" + content;
                command.setContentDesc(desc);
                break;
            case "001B":
            case "001C":
            case "001D":
            case "001E":
            case "001F":
                // 有符号数，单位 0.01；-27300 按整数显示
                short sv = (short) Integer.parseInt(content, 16);
                // Content 955C reads as -27300 and shows as -273. Content FF38 reads as -200 and
                // shows as -2.0 through the BigDecimal branch.
                if (sv == -27300) {
                    desc = "" + (short) (sv / 100);
                } else {
                    // BigDecimal multiplies exactly before the float conversion, so 1234 shows as
                    // 12.34.
                    desc = "" + new BigDecimal("" + sv).multiply(new BigDecimal("0.01")).floatValue();
                }
                command.setContentDesc(desc);
                break;
            case "0019":
                // 按位展开
                String bits = StringUtil.toFullBinaryString(volat);
                // Each character of the binary string becomes one comma-separated entry, in the
                // order toFullBinaryString writes them.
                List<String> bitList = StringUtil.getStrList(bits, 1, bits.length());
                desc = "";
                for (int i = 0; i < bitList.size(); i++) {
                    desc += bitList.get(i) + ",";
                }
                desc = (desc == "" ? desc : desc.substring(0, desc.length() - 1));
                command.setContentDesc(desc);
                break;
        }


    }

    /**
     * 软件设置信息
     */
    private static void parseSoftSetting(ItemCommand command) {
        // Decodes one segment of an E2 reply into contentDesc, using the same volat rule as
        // parseSoftStatus. Ids not listed below leave contentDesc unchanged.
        String content = command.getContent();
        String key = command.getCommand().toUpperCase();
        String desc = null;
        int volat = 0;
        try {
            volat = Integer.parseInt(content, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (key) {
            case "1100":
            case "0001":
            case "0002":
            case "0013":
            case "0016":
            case "0017":
            case "0018":
                desc = "" + (volat);
                command.setContentDesc(desc);
                break;
            case "0003":
            case "0004":
            case "0005":
            case "0006":
            case "0007":
            case "0008":
            case "0009":
            case "000A":
            case "000B":
            case "000C":
            case "000D":
            case "0011":
            case "0012":
            case "0014":
            case "0015":
            case "001C":
            case "001D":
            case "0020":
                // These ids keep the raw hex content as their description.
                command.setContentDesc(content + "");
                break;

            case "000E":
            case "000F":
                // Reads the ids that settingsetonekey uses for chPtArray and dChPtArray. Each
                // group of four hex characters is read as unsigned, so FFFB shows as 65531.
                List<String> strs = StringUtil.getStrList(content, 4, content.length() / 4);
                desc = "";
                for (int i = 0; i < strs.size(); i++) {
                    desc += Integer.parseInt(strs.get(i), 16) + ",";
                }
                desc = (desc == "" ? desc : desc.substring(0, desc.length() - 1));
                command.setContentDesc(desc);
                break;
            case "0010":
                List<String> strs10 = StringUtil.getStrList(content, 4, content.length() / 4);
                desc = "";
                for (int i = 0; i < strs10.size(); i++) {
                    // Read as signed two's complement, the same way settingsetonekey sends
                    // tempArray, so FFFB shows as -0.05.
                    short dt = (short) Integer.parseInt(strs10.get(i), 16);
                    String value = "" + new BigDecimal("" + dt).multiply(new BigDecimal("0.01")).floatValue();
                    desc += value + ",";
                }
                desc = (desc == "" ? desc : desc.substring(0, desc.length() - 1));
                command.setContentDesc(desc);
                break;
        }

    }


    /**
     * 状态信息
     */
    private static void parseStatus(ItemCommand command) {

        // Decodes one segment of a D1 reply into contentDesc, and ids not matched below leave it
        // unchanged.
        String content = command.getContent();
        String key = command.getCommand().toUpperCase();
        int volat = 0;
        String desc = null;
        try {
            volat = Integer.parseInt(content, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (key.equals("00AA")) {
            desc = "" + (volat);
            command.setContentDesc(desc);
        } else if (key.equals("0001")) {
            desc = "" + (volat);
            command.setContentDesc(desc);
        } else if (key.equals("000E") || key.equals("000F") || key.equals("0003")) {
            int value = volat;
            boolean negative = false;
            // If toRealVal throws, value keeps volat and the sign stays positive.
            try {
                String[] signAndMagnitude = toRealVal(content);
                value = Integer.parseInt(signAndMagnitude[1], 2);
                negative = signAndMagnitude[0].equals("1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            value = negative ? -value : value;
            desc = "" + new BigDecimal("" + value + "").multiply(new BigDecimal("0.01")).floatValue();
            command.setContentDesc(desc);
        } else if (key.equals("0009") || key.equals("000A")) {
            // A reported 0 is shown as 3, and any other value is shown unchanged.
            desc = "" + ((volat == 0 ? 3 : volat));
            command.setContentDesc(desc);
        } else if (key.equals("000B")) {
            desc = "" + (volat);
            command.setContentDesc(desc);
        } else if (key.equals("000D")) {
            desc = "" + (volat);
            command.setContentDesc(desc);
        } else if (key.equals("0011") || key.equals("0037") || key.equals("003A")) {
            // Bytes are cast to char one at a time, with no stop at zero bytes.
            byte[] arr = ByteHexUtil.hexToByteArray(content);
            StringBuilder sb = new StringBuilder();
            for (byte b : arr) {
                sb.append((char) b);
            }
            desc = sb.toString();
            command.setContentDesc(desc);
        } else if (key.equals("0012")) {
            desc = "" + ((volat));
            command.setContentDesc(desc);
        } else if (key.equals("0013")) {
            // Shown one higher than the raw value, so 0 displays as 1.
            desc = "" + ((volat + 1));
            command.setContentDesc(desc);
        } else if (key.equals("FF00")) {
            desc = "" + (((volat)));
            command.setContentDesc(desc);
        }
    }


    /**
     * Splits a hex value into its top bit and the remaining bits. The binary is padded to four
     * bits per hex digit so that the top bit is the field's own high bit: 8226 gives sign 1 and
     * magnitude 000001000100110, which is 550. Content longer than eight hex digits, above
     * Integer.MAX_VALUE, or empty makes parseInt throw, and both callers catch that.
     */
    private static String[] toRealVal(String val) {
        String bits = Integer.toBinaryString(Integer.parseInt(val, 16));
        int pad = val.length() * 4 - bits.length();
        for (int i = 0; i < pad; i++) {
            bits = "0" + bits;
        }
        // 取最高位判断正负
        return new String[]{bits.substring(0, 1), bits.substring(1)};
    }

    /**
     * Decodes one segment of a D2 reply. Unlike the other decoders it always sets contentDesc, to
     * null for ids not listed. Its ids and formats match what settingsetCmd encodes, so it reads
     * back the values settingset sends.
     */
    private static void parseSetting(ItemCommand command) {

        String content = command.getContent();
        String key = command.getCommand().toUpperCase();
        int volat = 0;
        String desc = null;
        try {
            volat = Integer.parseInt(content, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (key) {
            case "0001":
            case "0002":
            case "0005":
            case "0006":
            case "000C":
            case "000E":
            case "000F":
            case "0018":
            case "0019":
            case "0020":
                //转浮点
                int value = volat;
                boolean negative = false;
                try {
                    String[] signAndMagnitude = toRealVal(content);
                    value = Integer.parseInt(signAndMagnitude[1], 2);
                    negative = signAndMagnitude[0].equals("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The sign is applied after the magnitude is read, so 0190 gives 4.0 and 8226
                // gives -5.5.
                value = negative ? -value : value;
                desc = "" + new BigDecimal("" + value + "").multiply(new BigDecimal("0.01")).floatValue();
                break;
            case "0011":
            case "0012":
                // 0 shows as 2, reversing switchChange, which sends a chosen 2 as 0.
                desc = "" + (volat == 0 ? 2 : volat);
                break;
            case "0016":
            case "0017":
            case "FF00":
                // These ids show the content as a plain decimal number.
                desc = "" + (volat);
                break;
        }
        command.setContentDesc(desc);
    }

    /**
     * The type Gson fills for settingsetCmd. Each field first holds the value from the JSON and is
     * then overwritten with its encoded segment, so after settingsetCmd, toString gives the
     * command body.
     */
    public class ParamSettingItemSet {
        private String batteryNumberSetting;
        private String batteryTemperatureProtectionValue;
        private String batteryTemperatureRecoveryValue;
        private String cargingRecoveryVoltage;
        private String chargingSwitch;
        private String chargingprotectionVoltage;
        private String dischargeRecoveryVoltage;
        private String dischargeSwitch;
        private String dischargeprotectionVoltage;
        private String lowTemperatureProtectionValue;
        private String lowTemperatureRecoveryValue;
        private String residualCapacityAlarmValue;
        private String temperatureProtectionValueOfProtectionPlate;
        private String temperatureRecoveryValueOfProtectionPlate;

        public String getChargingprotectionVoltage() {
            return chargingprotectionVoltage;
        }

        public void setChargingprotectionVoltage(String chargingprotectionVoltage) {
            this.chargingprotectionVoltage = chargingprotectionVoltage;
        }

        public String getDischargeprotectionVoltage() {
            return dischargeprotectionVoltage;
        }

        public void setDischargeprotectionVoltage(String dischargeprotectionVoltage) {
            this.dischargeprotectionVoltage = dischargeprotectionVoltage;
        }

        public String getCargingRecoveryVoltage() {
            return cargingRecoveryVoltage;
        }

        public void setCargingRecoveryVoltage(String cargingRecoveryVoltage) {
            this.cargingRecoveryVoltage = cargingRecoveryVoltage;
        }

        public String getDischargeRecoveryVoltage() {
            return dischargeRecoveryVoltage;
        }

        public void setDischargeRecoveryVoltage(String dischargeRecoveryVoltage) {
            this.dischargeRecoveryVoltage = dischargeRecoveryVoltage;
        }

        public String getTemperatureProtectionValueOfProtectionPlate() {
            return temperatureProtectionValueOfProtectionPlate;
        }

        public void setTemperatureProtectionValueOfProtectionPlate(String temperatureProtectionValueOfProtectionPlate) {
            this.temperatureProtectionValueOfProtectionPlate = temperatureProtectionValueOfProtectionPlate;
        }

        public String getBatteryTemperatureProtectionValue() {
            return batteryTemperatureProtectionValue;
        }

        public void setBatteryTemperatureProtectionValue(String batteryTemperatureProtectionValue) {
            this.batteryTemperatureProtectionValue = batteryTemperatureProtectionValue;
        }

        public String getBatteryTemperatureRecoveryValue() {
            return batteryTemperatureRecoveryValue;
        }

        public void setBatteryTemperatureRecoveryValue(String batteryTemperatureRecoveryValue) {
            this.batteryTemperatureRecoveryValue = batteryTemperatureRecoveryValue;
        }

        public String getChargingSwitch() {
            return chargingSwitch;
        }

        public void setChargingSwitch(String chargingSwitch) {
            this.chargingSwitch = chargingSwitch;
        }

        public String getDischargeSwitch() {
            return dischargeSwitch;
        }

        public void setDischargeSwitch(String dischargeSwitch) {
            this.dischargeSwitch = dischargeSwitch;
        }

        public String getResidualCapacityAlarmValue() {
            return residualCapacityAlarmValue;
        }

        public void setResidualCapacityAlarmValue(String residualCapacityAlarmValue) {
            this.residualCapacityAlarmValue = residualCapacityAlarmValue;
        }

        public String getBatteryNumberSetting() {
            return batteryNumberSetting;
        }

        public void setBatteryNumberSetting(String batteryNumberSetting) {
            this.batteryNumberSetting = batteryNumberSetting;
        }

        public String getTemperatureRecoveryValueOfProtectionPlate() {
            return temperatureRecoveryValueOfProtectionPlate;
        }

        public void setTemperatureRecoveryValueOfProtectionPlate(String temperatureRecoveryValueOfProtectionPlate) {
            this.temperatureRecoveryValueOfProtectionPlate = temperatureRecoveryValueOfProtectionPlate;
        }

        public String getLowTemperatureProtectionValue() {
            return lowTemperatureProtectionValue;
        }

        public void setLowTemperatureProtectionValue(String lowTemperatureProtectionValue) {
            this.lowTemperatureProtectionValue = lowTemperatureProtectionValue;
        }

        public String getLowTemperatureRecoveryValue() {
            return lowTemperatureRecoveryValue;
        }

        public void setLowTemperatureRecoveryValue(String lowTemperatureRecoveryValue) {
            this.lowTemperatureRecoveryValue = lowTemperatureRecoveryValue;
        }

        /**
         * Joins the fields in a fixed order and writes nothing for a null field, so settings left
         * out simply do not appear in the command.
         */
        @Override
        public String toString() {
            return nullToEmpty(chargingprotectionVoltage) + nullToEmpty(dischargeprotectionVoltage)
                    + nullToEmpty(cargingRecoveryVoltage) + nullToEmpty(dischargeRecoveryVoltage)
                    + nullToEmpty(temperatureProtectionValueOfProtectionPlate)
                    + nullToEmpty(batteryTemperatureProtectionValue) + nullToEmpty(batteryTemperatureRecoveryValue)
                    + nullToEmpty(chargingSwitch) + nullToEmpty(dischargeSwitch)
                    + nullToEmpty(residualCapacityAlarmValue) + nullToEmpty(batteryNumberSetting)
                    + nullToEmpty(temperatureRecoveryValueOfProtectionPlate)
                    + nullToEmpty(lowTemperatureProtectionValue) + nullToEmpty(lowTemperatureRecoveryValue);
        }

        private String nullToEmpty(String s) {
            return s == null ? "" : s;
        }
    }
}
