/*
 * Wraps two position-service lookups so that callers always get a value back, never an exception.
 * One turns a remote response keyed by strings into a map keyed by Long. The other loads records
 * of the hbpm_positionhrf7 entity by id with a fixed field list. Each method catches every
 * exception, logs it, and returns an empty map or empty list, so a failure looks the same as no
 * data. The two methods share only the logger and can be called in any order.
 */
package kd.hr.hom.business.domain.service.impl.hbpm;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.hbpm.HbpmRepository;
import kd.hr.hom.business.domain.service.hbpm.IHbpmDataDomainService;

public class HbpmDataDomainService implements IHbpmDataDomainService {

	private static final Log LOG = LogFactory.getLog(HbpmDataDomainService.class);
	private static final String DATA = "data";

	@Override
	public Map<Long, Object> queryJobLevelGradeRangeAndScmOfPositionVersion(List<Long> ids) {
		// Created before the try so that a null response, empty data or an exception all end with
		// this empty map being returned.
		Map<Long,Object> resultMap = new HashMap<>();
		try {
			HrApiResponse<Map<String, Object>> result= HbpmRepository.queryJobLevelGradeRangeAndScmOfPositionVersion(ids);
			if(!HRObjectUtils.isEmpty(result)){
				LOG.info("invoke queryJobLevelGradeRangeAndScmOfPositionVersion result.getCode:{}", result.getCode());
				LOG.info(result.toString());
				Map<String,Object> resultMapSub = result.getData();
				if(!HRObjectUtils.isEmpty(resultMapSub)){
					for (Map.Entry<String, Object> entry : resultMapSub.entrySet()) {
					    // Each string key is converted by getLongValOfCustomParam and the value is
					    // passed through unchanged; if two keys give the same Long, the later
					    // entry overwrites the earlier one.
					    resultMap.put(HRJSONUtils.getLongValOfCustomParam(entry.getKey()),entry.getValue());
					}
				}
			}else{
				// On a null or empty response only the requested ids are logged, and the empty map
				// is returned.
				LOG.error(String.valueOf(ids));
			}
		}catch (Exception e){
			LOG.error("invoke queryJobLevelGradeRangeAndScmOfPositionVersion failed!",e);
		}
		return resultMap;

	}

	@Override
	public List<DynamicObject> getHrIpositionByVids(String selectFields, List<Long> vids) {
		try {
			HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbpm_positionhrf7");
			// The fixed field list is always loaded; it includes dotted paths into referenced job,
			// level, grade and applicable-org data.
			String field = "id, boid,sourcevid,datastatus" +
					",name, number, adminorg, org, parent, establishmentdate, positiontype, positiontype.ismanagetype" +
					",countryregion, city, workplace, isleader, description, posorientation, posduty, posstandard, diplomareq, agereq" +
					", knowledgereq, skillreq, abilityreq, experiencereq, jobscm, job.jobseq, job, job.name" +
					",job.jobfamily, job.jobclass, joblevelscm,jobgradescm,lowjoblevel, highjoblevel, lowjobgrade, highjobgrade" +
					", bsed, bsled, highjoblevel.joblevelscm,highjobgrade.jobgradescm, firstbsed" +
					",isstandardpos,entryentity,applicableorgentity,applicableorgentity.applicableorg,applicableorgentity.applicableorg.id,applicableorgentity.iscontainsu";
			// Caller fields are prepended, not substituted, so a field named in both places
			// appears twice in the select string.
			if(!HRStringUtils.isEmpty(selectFields)){
				field = selectFields+","+field;
			}
			QFilter idFilter = new QFilter("id", "in", vids);
			return Arrays.stream(serviceHelper.load(field,new QFilter[]{idFilter})).collect(Collectors.toList());
		} catch (Exception e) {
			LOG.error("invoke getHrIposition failed!",e);
		}
		// Reached only after an exception; Collections.emptyList is immutable, so callers cannot
		// add to the result.
		return Collections.emptyList();
	}
}
