package cn.garrotro.miao.lib.fresco;

import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * The supplier class for {@code MemoryCacheParams}
 */
public class MemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
	private int budget;
	
	/**
	 * Constructor for MemoryCacheParamsSupplier
	 * @param budget Budget
	 */
    public MemoryCacheParamsSupplier(int budget){
    	this.budget = budget;
    }
    
    /**
     * For example, budget 40 is below 1<<25 (33,554,432) and gives 1<<22 = 4,194,304 bytes. Below
     * 1<<26 the result is 3<<21 = 6,291,456. Otherwise it is budget / 4, or 8<<20 = 8,388,608 on
     * SDK 9 and lower.
     */
    private int computeCacheSize(){
    	if(budget < (1<<25)){
		    return 1<<22;
	    }else if(budget<(1<<26)){
		    return 3<<21;
	    }else{
		    if(Build.VERSION.SDK_INT <= 9)
			    return 8<<20;
			return budget / 4;
	    }
    }

    @Override
    public MemoryCacheParams get() {
        int cacheSize = computeCacheSize();
        // Entry limit is 56 on SDK 21 and above and 256 below; eviction queue sizes and entry size
        // are unbounded.
        if (Build.VERSION.SDK_INT >= 21){
            return new MemoryCacheParams(
	            cacheSize,                      // Max total size of elements in the cache
                56,                             // Max entries in the cache
                Integer.MAX_VALUE,              // Max total size of elements in eviction queue
                Integer.MAX_VALUE,              // Max entries in eviction queue
                Integer.MAX_VALUE);             // Max cache entry size
        } else {
            return new MemoryCacheParams(
	            cacheSize,                      // Max total size of elements in the cache
                256,                            // Max entries in the cache
                Integer.MAX_VALUE,              // Max total size of elements in eviction queue
                Integer.MAX_VALUE,              // Max entries in eviction queue
                Integer.MAX_VALUE);             // Max cache entry size
        }
    }
}
