package com.solmeza.multi.inter;

import com.solmeza.multi.entity.GetActivityCount;
import com.solmeza.multi.entity.SportData;

/**
 * Progress of a sync of the band's activity (workout) records.
 */
public interface IActivityCallBack {

	void syncActivityDataTimeOutReply();

	void syncActivityProcessBarReply(int counts);

	void syncingActivityDataReply(SportData sport_data);

	void syncActivityDataCompleteReply();

	void getActivityCountReply(GetActivityCount count);
}
