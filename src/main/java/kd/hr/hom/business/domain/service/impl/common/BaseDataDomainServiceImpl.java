/*
 * Gathers base-data lookups for the onboarding domain. Some are local queries through
 * BaseDataRepository and ORM, others are remote calls through HRMServiceHelper to the hbjm job
 * services and the haos admin-org service. Local lookups turn arrays into maps keyed by number or
 * id, where a later duplicate replaces an earlier one and an empty map comes back when nothing
 * matches. Remote calls accept only a "200" code with non-empty data and otherwise fall back to
 * null or an empty map. Single-key lookups delegate to their batch forms, and job range lookups
 * split long id lists into batches of 500.
 */
package kd.hr.hom.business.domain.service.impl.common;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.common.BaseDataRepository;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;

public class BaseDataDomainServiceImpl implements IBaseDataDomainService {

	private static final Log LOG = LogFactory.getLog(BaseDataDomainServiceImpl.class);

	@Override
	public boolean isExists(HRBaseServiceHelper helper, QFilter filter) {
		return helper.isExists(filter);
	}

	@Override
	public String getPermItemNameById(String permItemId) {
		QFilter filter = new QFilter("id", "=", permItemId);
		DynamicObject[] permItems = BaseDataRepository.getPermitems("name", new QFilter[] { filter });
		if (HRArrayUtils.isEmpty(permItems)) {
			return null;
		}
		// Only the first match is used, and its name is read in the current locale.
		return permItems[0].getLocaleString("name").getLocaleValue();
	}

	@Override
	public DynamicObject getHpfsChgactionByNumber(String number, String selectProperties) {
		QFilter filter = new QFilter("number", "=", number);
		// Disabled change actions are excluded. When several enabled records share the number, the
		// first one returned wins.
		filter.and("enable", "=", "1");
		DynamicObject[] hpfsChgactions = BaseDataRepository.getHpfsChgaction(selectProperties, new QFilter[] {filter});
		if (HRArrayUtils.isEmpty(hpfsChgactions)) {
			return null;
		}
		return hpfsChgactions[0];
	}

	@Override
	public DynamicObject getBaseDataInfoByNumber(String entityNum, String number, String selectProperties) {
		// A null number returns null before any query is made. Otherwise the one-element batch
		// form runs and its map is indexed by the same number.
		if(number == null) {
			return null;
		}
		Map<String, DynamicObject> result = getBaseDataInfoByNumber(entityNum, ImmutableList.of(number), selectProperties);
		if(CollectionUtils.isEmpty(result)) {
			return null;
		}
		return result.get(number);
	}

	@Override
	public DynamicObject getBaseDataInfoById(String entityNum, Long id, String selectProperties) {
		// Both null and 0 count as no id, so neither triggers a query.
		if(id == null || id == 0L) {
			return null;
		}

		Map<Long, DynamicObject> result = getBaseDataInfoByIds(entityNum, ImmutableList.of(id), selectProperties);
		if(CollectionUtils.isEmpty(result)) {
			return null;
		}
		return result.get(id);
	}

	@Override
	public Map<String, String> getCountriesAreacode() {
		ORM orm = ORM.create();
		// Only enabled countries are read, ordered by id ascending, and the map goes from
		// twocountrycode to areacode. Because put overwrites, when two countries share a
		// two-letter code the one with the larger id wins.
		List<DynamicObject> dynamicObjects = orm.query("bd_country",
				"id,number,areacode,twocountrycode", new QFilter[] { new QFilter("enable", "=", "1") }, "id asc");
		Map<String, String> countries = new HashMap<String, String>(dynamicObjects.size());
		for (DynamicObject dynamicObject : dynamicObjects) {
			countries.put(dynamicObject.getString("twocountrycode"), dynamicObject.getString("areacode"));
		}
		return countries;
	}


	@Override
	public Map<String, DynamicObject> getBaseDataInfoByNumber(String entityNum, Collection<String> numberSet, String selectProperties) {
		QFilter filter = new QFilter("number", "in", numberSet);
		DynamicObject[] baseDataInfos = BaseDataRepository.getBaseDataInfoByNumber(entityNum, selectProperties,
				new QFilter[] { filter });
		if (HRArrayUtils.isEmpty(baseDataInfos)) {
			return new HashMap<>();
		}
		// The merge function keeps the later record when two share a number, so duplicate numbers
		// never make toMap throw.
		return Stream.of(baseDataInfos).collect(
				Collectors.toMap(baseDataInfo -> baseDataInfo.getString("number"), baseDataInfo -> baseDataInfo,
						(oldValue, newValue) -> newValue));
	}

	@Override
	public Map<Long, DynamicObject> getBaseDataInfoByIds(String entityNum, Collection<Long> idSet, String selectProperties) {
		QFilter filter = new QFilter("id", "in", idSet);
		// Ids are queried through the same repository method used for numbers; only the filter
		// differs.
		DynamicObject[] baseDataInfos = BaseDataRepository.getBaseDataInfoByNumber(entityNum, selectProperties,
				new QFilter[] { filter });
		if (HRArrayUtils.isEmpty(baseDataInfos)) {
			return new HashMap<>();
		}
		return Stream.of(baseDataInfos).collect(
				Collectors.toMap(baseDataInfo -> baseDataInfo.getLong("id"), baseDataInfo -> baseDataInfo,
						(oldValue, newValue) -> newValue));
	}

	@Override
	public DynamicObject getSexInfo(String sexName, String selectProperties) {
		QFilter filter = new QFilter("name", "=", sexName);
		// An empty selection falls back to id,number,name. Unlike getEnableSexInfo, disabled
		// records are included.
		if (HRStringUtils.isEmpty(selectProperties)) {
			selectProperties = "id,number,name";
		}
		DynamicObject[] sexInfos = BaseDataRepository.getSexInfo(selectProperties, new QFilter[] { filter });
		if (HRArrayUtils.isEmpty(sexInfos)) {
			return null;
		}
		return sexInfos[0];
	}

	@Override
	public DynamicObject getEnableSexInfo(String sexName, String selectProperties) {
		QFilter filter = new QFilter("name", "=", sexName);
		filter.and(new QFilter("enable", "=", "1"));
		if (HRStringUtils.isEmpty(selectProperties)) {
			selectProperties = "id,number,name";
		}
		DynamicObject[] sexInfos = BaseDataRepository.getSexInfo(selectProperties, new QFilter[]{filter});
		if (HRArrayUtils.isEmpty(sexInfos)) {
			return null;
		}
		return sexInfos[0];
	}

	@Override
	public Map<Long, DynamicObject> getLoginConfigById(Collection<Long> loginConfigIds, String selectProperties) {
		QFilter filter = new QFilter("id", "in", loginConfigIds);
		DynamicObject[] loginConfigs = BaseDataRepository.getLoginConfigs(selectProperties, new QFilter[]{filter});
		if (HRArrayUtils.isEmpty(loginConfigs)) {
			return new HashMap<>();
		}
		return Stream.of(loginConfigs).collect(
				Collectors.toMap(loginConfig -> loginConfig.getLong("id"), loginConfigInfo -> loginConfigInfo,
						(oldValue, newValue) -> newValue));
	}

	@Override
	public Map<Long, Map<String, List<DynamicObject>>> getJobLevelGradesByJobIds(List<Long> jobBoids) {
		// jobBoids must not be null, since its size is logged before the remote call.
		LOG.info("getJobLevelGradesByJobIds size:" + jobBoids.size());
		@SuppressWarnings("unchecked")
		Map<String, Object> queryResultRpc =
				(Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobService",
						"queryJobLevelGradeRangeByIdToMap", new Object[] { jobBoids });
		if (CollectionUtils.isEmpty(queryResultRpc)) {
			return null;
		}
		// The call returns null, not an empty map, unless the response is non-empty, its code is
		// "200" and its data is non-null.
		String code = queryResultRpc.get("code").toString();
		if (!HRStringUtils.equals("200", code)) {
			return null;
		}
		Object data = queryResultRpc.get("data");
		if (data == null) {
			LOG.info("getJobLevelGradesByJobIds cannot find any data !");
			return null;
		}
		@SuppressWarnings("unchecked")
		Map<String, Map<String, List<DynamicObject>>> resdataMap = (Map<String, Map<String, List<DynamicObject>>>) data;
		// Data keys arrive as strings and are parsed to Long, so "1001" becomes 1001L. A
		// non-numeric key throws NumberFormatException.
		return resdataMap.entrySet().stream().collect(
				Collectors.toMap(entry -> Long.parseLong(entry.getKey()), Map.Entry<String, Map<String, List<DynamicObject>>>::getValue,
						(oldValue, newValue) -> newValue));
	}

	@Override
	public Map<Long, DynamicObject> queryAdminOrgInfos(List<Long> orgIdList) {
		// Admin-org details are queried as of the current time, with null as the third argument.
		// The result map is keyed by admin-org id.
		return (Map<Long, DynamicObject>) HRMServiceHelper.invokeHRMPService("haos",
				"IHAOSBatchAdminOrgInfoQueryService", "queryAdminOrgDetailInfoByBoidToMap",
				new Object[] { orgIdList, new Date(), null });
	}

	/**
	 * 返回结构Map数据非空判断。
	 *
	 * @param adminOrgIds 行政组织ID
	 */
	@Override
	public Map<Long, Long> getCompanyMapWithAdminorgByRPC(List<Long> adminOrgIds) {

		// Each admin org found in the RPC result maps to its belongcompany.sourcevid. Ids that are
		// missing or empty in the result are skipped, so the output can be smaller than the input.
		Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(adminOrgIds.size());
		Map<Long, DynamicObject> queryResultRpc = this.queryAdminOrgInfos(adminOrgIds);
		LOG.info("getCompanyMapWithAdminorgByRPC queryResultRpc:" + queryResultRpc);

		for (Long adminOrgId : adminOrgIds) {
			DynamicObject adminOrg = queryResultRpc.get(adminOrgId);
			if (HRObjectUtils.isEmpty(adminOrg)) {
				continue;
			}
			resultMap.put(adminOrgId, adminOrg.getLong("belongcompany.sourcevid"));
		}
		return resultMap;
	}

	@Override
	public Map<String, Map<String, Object>> getJobLevelInfoByScmId(List<Map<String, Object>> levelScmInfos) {
		// The current request language name is sent along with the scheme infos.
		HrApiResponse responseMap =
				(HrApiResponse) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobLevelScmService",
						"queryJobLevelRangeByScmId", new Object[] {levelScmInfos,
								RequestContext.getOrCreate().getLang().name()});

		if (responseMap == null) {
			LOG.error("getJobLevelInfoByScmId is null levelScmInfos:{}", levelScmInfos.size());
			return new HashMap<>();
		}
		// A non-200 code or empty data gives an empty map instead of null.
		if (!HRStringUtils.equals("200", responseMap.getCode())) {
			LOG.error("getJobLevelInfoByScmId fail! ");
			return new HashMap<>();
		}
		List<Map<String, Object>> dataList = (List<Map<String, Object>>) responseMap.getData();
		if (dataList != null && !dataList.isEmpty()) {
			// Keys join scmId and joblevelName with a hyphen, so scmId 5 and name L3 give "5-L3".
			// A later entry with the same key replaces the earlier one.
			return dataList
					.stream().collect(Collectors.toMap(
							dataInfo -> dataInfo.get("scmId") + "-" + dataInfo.get("joblevelName"),
							dataInfo -> dataInfo, (oldValue, newValue) -> newValue));
		} else {
			LOG.error("getJobLevelInfoByScmId data is empty! ");
			return new HashMap<>();
		}
	}

	@Override
	public Map<String, Map<String, Object>> getJobGradeInfoByScmId(List<Map<String, Object>> gradeScmInfos) {
		HrApiResponse responseMap = (HrApiResponse) HRMServiceHelper.invokeHRMPService("hbjm", "IHBJMJobGradeScmService",
				"queryJobGradeRangeByScmId", new Object[] {gradeScmInfos, RequestContext.getOrCreate().getLang().name()});

		if (responseMap == null) {
			LOG.error("getJobGradeInfoByScmId is null gradeScmInfos:{}", gradeScmInfos.size());
			return new HashMap<>();
		}
		if (!HRStringUtils.equals("200", responseMap.getCode())) {
			LOG.error("getJobGradeInfoByScmId fail! ");
			return new HashMap<>();
		}
		List<Map<String, Object>> dataList = (List<Map<String, Object>>) responseMap.getData();
		if (dataList != null && dataList.size() != 0) {
			// The key scheme matches the level lookup but uses jobgradeName, as in "5-G2".
			return dataList
					.stream().collect(Collectors.toMap(
							dataInfo -> dataInfo.get("scmId") + "-" + dataInfo.get("jobgradeName"),
							dataInfo -> dataInfo, (oldValue, newValue) -> newValue));
		} else {
			LOG.error("getJobGradeInfoByScmId data is empty!");
			return new HashMap<>();
		}
	}

	@Override
	public Map<String, Object> getJobLevelGradeRangeInfoByJobId(Long jobBoid) {
		// Returns null when the job was skipped or not found by the batch call.
		Map<Long, Map<String, Object>> resultMap =
				getJobLevelGradeRangeInfoByJobIds(ImmutableList.of(jobBoid));
		return resultMap.get(jobBoid);
	}

	@Override
	public Map<Long, Map<String, Object>> getJobLevelGradeRangeInfoByJobIds(List<Long> jobBoids) {
		if(CollectionUtils.isEmpty(jobBoids)) {
			return new HashMap<>();
		}
		LOG.info("jobBoids.size():{}", jobBoids.size());
		Map<Long, Map<String, Object>> resultMap = Maps.newHashMapWithExpectedSize(jobBoids.size());
		// Lists longer than 500 are split into consecutive batches, so 1200 ids become calls of
		// 500, 500 and 200. Shorter lists go out as a single batch.
		int partitionLenght = 500;
		List<List<Long>> jobIdParts = new ArrayList<>(16);
		if (jobBoids.size() > partitionLenght) {
			jobIdParts = Lists.partition(jobBoids, partitionLenght);
		} else {
			jobIdParts.add(jobBoids);
		}
		for (List<Long> jobIds : jobIdParts) {
			// 这里分批
			HrApiResponse response = (HrApiResponse) HRMServiceHelper.invokeHRMPService(
					"hbjm", "IHBJMJobService", "queryJobLevelGradeRangeByIds",
					new Object[] {jobIds});

			// A failed batch, whether from a null response, a non-200 code or empty data, is
			// logged and skipped. The result then holds only jobs from batches that succeeded.
			if (response == null) {
				LOG.error("queryJobLevelGradeRangeByIds is null jobIds.size:{}", jobIds.size());
				continue;
			}
			if (!HRStringUtils.equals("200", response.getCode())) {
				LOG.error("queryJobLevelGradeRangeByIds fail! {},getErrorMessage:{}", response.getCode(),
						response.getErrorMessage());
				continue;
			}
			List<Map<String, Object>> dataList = (List<Map<String, Object>>) response.getData();
			if (dataList == null || dataList.size() == 0) {
				LOG.error("queryJobLevelGradeRangeByIds data is empty! {}", response.getErrorMessage());
				continue;
			}
			for (Map<String, Object> data : dataList) {
				// An entry is kept only when both success and exist parse as true. Both fields
				// must be present, because toString is called on them.
				if (!Boolean.parseBoolean(data.get("success").toString())
						|| !Boolean.parseBoolean(data.get("exist").toString())) {
					LOG.error("cannot find data success: {}", data.get("success"));
					continue;
				}
				Map<String, Object> jobinfoMap = Maps.newHashMapWithExpectedSize(12);
				jobinfoMap.put("jobNumber", data.get("jobNumber"));
				jobinfoMap.put("jobName", data.get("jobName"));
				jobinfoMap.put("createOrg", data.get("createOrg"));
				jobinfoMap.put("jobscm", data.get("jobscm"));
				jobinfoMap.put("jobscms", data.get("jobscms"));
				jobinfoMap.put("jobseq", data.get("jobseq"));
				jobinfoMap.put("jobfamily", data.get("jobfamily"));
				jobinfoMap.put("jobclass", data.get("jobclass"));
				// jobId is parsed from its string form and becomes the result key, so a jobId
				// repeated across batches keeps its last entry.
				long jobId = Long.parseLong(data.get("jobId").toString());
				LOG.info("jobId:{}, simple jobinfoMap", jobId);
				this.putJoblevelgradeRangesAndScmToMap(data, jobinfoMap);
				resultMap.put(jobId, jobinfoMap);
			}
		}
		return resultMap;
	}

	private void putJoblevelgradeRangesAndScmToMap(Map<String, Object> rpcQueryDataMap,
			Map<String, Object> jobinfoMap) {
		DynamicObject joblevelScm = (DynamicObject) rpcQueryDataMap.get("joblevelscm");
		// The scheme id defaults to 0 when the scheme object is empty.
		jobinfoMap.put("joblevelScmid", HRObjectUtils.isEmpty(joblevelScm) ? 0L : joblevelScm.getLong("id"));

		// 职级条件所需职级数据集合
		Set<DynamicObject> joblevelRanges = new HashSet<>(16);
		if (!HRObjectUtils.isEmpty(rpcQueryDataMap.get("joblowlevel"))) {
			joblevelRanges.add((DynamicObject) rpcQueryDataMap.get("joblowlevel"));
		}
		if (!HRObjectUtils.isEmpty(rpcQueryDataMap.get("jobhighlevel"))) {
			joblevelRanges.add((DynamicObject) rpcQueryDataMap.get("jobhighlevel"));
		}
		// Both branches yield a new ArrayList; an empty set just gives an empty one.
		jobinfoMap.put("joblevelRanges", CollectionUtils.isEmpty(joblevelRanges) ? new ArrayList<>()
				: new ArrayList<>(joblevelRanges));
		DynamicObject jobgradeScm = (DynamicObject) rpcQueryDataMap.get("jobgradescm");
		jobinfoMap.put("jobgradeScmid", HRObjectUtils.isEmpty(jobgradeScm) ? 0L : jobgradeScm.getLong("id"));
		// 职等条件所需职等数据集合
		Set<DynamicObject> jobgradeRanges = new HashSet<>(16);
		if (!HRObjectUtils.isEmpty(rpcQueryDataMap.get("joblowgrade"))) {
			jobgradeRanges.add((DynamicObject) rpcQueryDataMap.get("joblowgrade"));
		}
		if (!HRObjectUtils.isEmpty(rpcQueryDataMap.get("jobhighgrade"))) {
			jobgradeRanges.add((DynamicObject) rpcQueryDataMap.get("jobhighgrade"));
		}
		jobinfoMap.put("jobgradeRanges", CollectionUtils.isEmpty(jobgradeRanges) ? new ArrayList<>()
				: new ArrayList<>(jobgradeRanges));
	}

	@Override
	public List<Long> getChgActionIdsByHomMetadata() {
		// Returns the ids of enabled change actions for the hom_onbrdinfo entity, as
		// ChgActionUtils reports them.
		return ChgActionUtils.getActionEnableByEntityId("hom_onbrdinfo");
	}
}
