/*
 * Lets a listener receive the service area the user chose to edit.
 */
package com.allator.pro.serviceAreas;

import com.allator.pro.apiManager.vo.ServiceAreaVo;

public interface ServiceAreaOnClickInterface {
    public void onEditClick(ServiceAreaVo serviceAreaVo);
}
