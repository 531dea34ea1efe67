/*
 * Declares a plugin hook that returns a date for an organization, app id and given time.
 */
package kd.fi.fcc.business.ext;

import java.util.Date;

public interface FccPeriodEndService {
    
    Date getPeriodEndDate(Long eBizOrgId, String appId, Date time);

}
