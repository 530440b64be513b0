package cn.com.nordedor.autoexpert.data;

import java.util.List;

/**
 * 表情数据：服务端下发的表情包列表
 */
public class EmoticonData {

    private List<EmoticonPacketData> packetList;

    public List<EmoticonPacketData> getPacketList() {
        return packetList;
    }
}
