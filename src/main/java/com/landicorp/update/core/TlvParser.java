/*
 * Keeps TLV items in a map keyed by tag, so putting or parsing an item whose tag is already
 * present replaces the earlier one. parse decodes consecutive items from a buffer until
 * TlvItem.decode returns 0. encode concatenates each item's encoding in the map's iteration order.
 */
package com.landicorp.update.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TlvParser {
    public Map<Short, TlvItem> items = new HashMap<Short, TlvItem>();

	public TlvParser() {
		super();
        items.clear();
	}

	//TLV使用解析
	public int parse(byte[] data, int offset, int size) {
		
		TlvItem item = null;
		
		int ret = 0;
		int count = 0;
		// Stops at the first bytes that do not form a complete item; items decoded before that
		// stay in the map.
		do {
			item = new TlvItem();
			//decode返回值为总长度ret
			ret = TlvItem.decode(data, offset, size, item);
			
			
			if (ret > 0) {
				Log.i("TLVParser", "tlv.tag = " + item.tag);

                items.put(item.tag,item);
                
				// count covers only the items decoded in this call, not those already in the map.
				count++;
				offset += ret;
				size -= ret;
				
				item = new TlvItem();
			}
		} while(ret > 0);
		//返回使用了多少组TLV解析	
		return count;
	}

	public TlvItem get(short tag) {

        return items.get(tag);
	}
	
	public void put(TlvItem item) {
        items.put(item.tag,item);

    }

    public byte[] encode() {
        int totalSize = 0;
		int i;
		byte[] result;
		List<byte[]> data = new ArrayList<byte[]>();

        for (Map.Entry<Short,TlvItem> entry : items.entrySet()){
            byte[] itemData = entry.getValue().encode();
            totalSize += itemData.length;
            data.add(itemData);
        }

		result = new byte[totalSize];
		
		int offset = 0;
		for (i = 0; i < data.size(); i++) {
			System.arraycopy(data.get(i), 0, result, offset, data.get(i).length);
			offset += data.get(i).length;
		}

		return result;
	}
	
	public void clear() {
		items.clear();
	}

}
