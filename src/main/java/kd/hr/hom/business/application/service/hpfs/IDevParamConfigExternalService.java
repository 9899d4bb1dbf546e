/*
 * Declares a single lookup from a parameter key to its string value, with the implementation
 * resolved through ServiceFactory by getInstance.
 */
package kd.hr.hom.business.application.service.hpfs;

import kd.hr.hom.business.domain.service.ServiceFactory;

public interface IDevParamConfigExternalService {
  
    static IDevParamConfigExternalService getInstance(){
    
            return ServiceFactory.getService(IDevParamConfigExternalService.class);
        }
        /**
         * 根据参数键，查询值
         * @param paramKey 参数键
         * @return 参数值
         */
        public String getValueByKey(String paramKey);
}
