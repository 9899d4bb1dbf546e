/*
 * Keeps information-collection groups in step with form metadata, turns stored collection
 * configurations into InfoGroupConfigEntity objects, and drives candidate notices and workbench
 * counts for "hom_collect" tasks. initBaseCollectGroupConfig takes a distributed lock and runs
 * initGroupConfig once per inherit path; each run scans form fields and attachment panels into
 * InfoGroupEntity objects, which compareAndSaveGroups merges into "hom_bdinfogroup" by appending
 * only. The notice methods read "hom_collect" rows, send through ISendMessageService and write
 * each result back to "sendtext". The workbench methods narrow onboarding ids in stages: activity
 * domain service, then "hom_collect" status, then "hom_active" rows under a permission filter.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.business.application.service.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdWorkTableServiceImpl;
import kd.hr.hom.business.application.service.onbrd.IOnbrdWorkTableService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.config.CollectConfigRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.base.IHomConfigDomainService;
import kd.hr.hom.business.domain.service.collect.ICollectGroupStatusService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.collect.ISyncCollectToHcf;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.InfoGroupCertEntity;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.enums.InfoGroupFieldTypeEnum;
import kd.sdk.hr.hom.common.InfoGroupEntity;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.hom.common.enums.CollectManageStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;
import kd.sdk.hr.hpfs.business.utils.AttachmentUtils;

/**
 * Stateless apart from its static constants, so one instance can serve concurrent callers; every
 * read and write goes through HomCommonRepository, CollectConfigRepository or other services.
 */
public class CollectServiceImpl implements ICollectService {
	private static final Log LOG = LogFactory.getLog(CollectServiceImpl.class);
	/**
	 * Shared static instance, used here only to build the permission filter for the workbench
	 * queries.
	 */
	private static final IOnbrdWorkTableService WORK_TABLE_SERVICE = new OnbrdWorkTableServiceImpl();
	/**
	 * Inherit path for single-row collection forms; MULTI_LINE_PATH is its first two
	 * comma-separated segments, and each is passed unchanged to
	 * CollectConfigRepository.getCollectGroupEntityNumbersByParentId.
	 */
	private static final String SINGLE_LINE_PATH = "1A3I8S4ADNCO,15VVWN7=X+QW,5+C4=8BF2VT+";
	private static final String MULTI_LINE_PATH = "1A3I8S4ADNCO,15VVWN7=X+QW";

	// 资料采集组配置更新锁
	private static final String BASE_COLLECT_GROUP_UP_LOCK = "hom/datalock/groupconfig/update/";

	/**
	 * For each requested entity number, returns the keys of its fields flagged must-input. Every
	 * requested number gets an entry, even if its set is empty. Duplicate numbers collapse because
	 * the input is a Set.
	 */
	@Override
	public Map<String, Set<String>> getAllMustInputField(Set<String> entityNumbers) {
		Map<String,Set<String>> resultSets = new HashMap<>(16);
		for (String entityNumber : entityNumbers) {
			Set<String> mustInputs = new HashSet<>(16);
			MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
			Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
			allFields.forEach((key,value)->{
				if(getFieldMustInput(value)){
					mustInputs.add(key);
				}
			});
			resultSets.put(entityNumber,mustInputs);
		}
		return resultSets;
	}

	/**
	 * Reads the must-input flag from the four property kinds checked here; any property matching
	 * none of them counts as not required.
	 */
	private boolean getFieldMustInput(IDataEntityProperty field){
		if (field instanceof MulBasedataProp) {
			return ((MulBasedataProp) field).isMustInput();
		} else if (field instanceof BasedataProp) {
			return ((BasedataProp) field).isMustInput();
		} else if (field instanceof FieldProp) {
			return ((FieldProp) field).isMustInput();
		}else if (field instanceof AttachmentProp) {
			return ((AttachmentProp) field).isMustInput();
		}
		return false;
	}

	@Override
	public void initBaseCollectGroupConfig() {
		// try-with-resources releases the distributed lock even if a scan or save throws, so
		// concurrent runs on other nodes are serialized and cannot both create the same group.
		try(DLock lock = DLock.create(BASE_COLLECT_GROUP_UP_LOCK)){
			lock.lock();
			// The blacklist is matched against field names, attachment panel keys and entry names
			// during scanning; a null result is tolerated by each check.
			Set<String> blackList = ServiceFactory.getService(IHomConfigDomainService.class).getConfigSet(null,"","info_group_config_field_blacklist");
			LOG.info("start initBaseCollectGroupConfig");
			// Single-row forms are processed before multi-row forms. Each path does its own query
			// of existing groups and its own save, so groups created by the first run are visible
			// to the second.
			initGroupConfig(SINGLE_LINE_PATH,false, blackList);
			initGroupConfig(MULTI_LINE_PATH,true, blackList);
			LOG.info("end initBaseCollectGroupConfig");
		}
	}

	private void initGroupConfig(String inheritPath, boolean isMultiRow, Set<String> blackList) {
		// The returned set is mutated on the next lines, so it must be modifiable.
		Set<String> collectGroupEntityNumbers = CollectConfigRepository.getCollectGroupEntityNumbersByParentId(inheritPath);
		if(!isMultiRow){
			// "hom_candidate_c" is not found under the single-row path, so it is added by hand and
			// treated as a single-row group.
			collectGroupEntityNumbers.add("hom_candidate_c");
		}
		List<InfoGroupEntity> infoGroupEntityList = new ArrayList<>(16);
		for (String collectGroupEntityNumber : collectGroupEntityNumbers) {
			InfoGroupEntity infoGroupEntity = new InfoGroupEntity();
			MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(collectGroupEntityNumber);
			// getLocaleValue turns a missing display name into "", so the group name is never
			// null.
			infoGroupEntity.setInfoGroupName(getLocaleValue(dataEntityType.getDisplayName()));
			infoGroupEntity.setInfoGroupNumber(dataEntityType.getName());
			infoGroupEntity.setMultipleEntity(isMultiRow);
			infoGroupEntity.setEntityNumber(collectGroupEntityNumber);
			List<InfoGroupEntity.InfoGroupField> infoGroupFieldList = infoGroupEntity.getInfoGroupFieldList();
			// Fields are scanned before attachment panels, which fixes their order and, for a new
			// group, their seq values.
			scanFields(collectGroupEntityNumber,dataEntityType, infoGroupFieldList, blackList);
			scanAttachments(collectGroupEntityNumber,infoGroupFieldList, blackList);
			infoGroupEntityList.add(infoGroupEntity);
		}
		compareAndSaveGroups( infoGroupEntityList);
	}

	/**
	 * Matches groups by entity number, not by group number. Unknown entity numbers become new
	 * "hom_bdinfogroup" records. Known ones only gain fields they lack, so fields that leave a
	 * form are never removed here.
	 */
	private void compareAndSaveGroups(  List<InfoGroupEntity> infoGroupEntityList) {
		List<DynamicObject> updateDynamicObjects = new ArrayList<>(16);
		// Loads every existing group with all its fields. The field rows are needed to find which
		// field numbers are already present.
		DynamicObject[] dynamicObjects = HomCommonRepository.queryDynamicObjects("hom_bdinfogroup", "");
		Set<String> groupNumbers = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getString("entitynumber")).collect(Collectors.toSet());
		// If two stored groups share an entity number, the merge keeps the later one, and only
		// that record gets the new fields.
		Map<String, DynamicObject> groupMaps = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dynamicObject -> dynamicObject.getString("entitynumber"), dynamicObject -> dynamicObject, (v1, v2) -> v2));
		infoGroupEntityList.forEach(infoGroupEntity->{
			if(!groupNumbers.contains(infoGroupEntity.getEntityNumber())){
				DynamicObject dynamicObject = HomCommonRepository.createEmptyDynamicObject("hom_bdinfogroup");
				// The group number comes from the code rule bound to "hom_bdinfogroup", evaluated
				// against the still-empty record.
				CodeRuleInfo codeRule = CodeRuleServiceHelper.getCodeRule(dynamicObject.getDataEntityType().getName(), dynamicObject, null);
				String number = CodeRuleServiceHelper.getNumber(codeRule,dynamicObject);
				dynamicObject.set("number",number);
				dynamicObject.set("name",infoGroupEntity.getInfoGroupName());
				dynamicObject.set("multipleentity",infoGroupEntity.isMultipleEntity());
				dynamicObject.set("entitynumber",infoGroupEntity.getEntityNumber());
				// New groups are saved already enabled and with status "C", so they are usable
				// without a separate approval step.
				dynamicObject.set("enable","1");
				dynamicObject.set("status","C");
				DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("infogroupfield");
				List<InfoGroupEntity.InfoGroupField> infoGroupFieldList = infoGroupEntity.getInfoGroupFieldList();
				for (int index = 0; index < infoGroupFieldList.size(); index++) {
					DynamicObject addNew = dynamicObjectCollection.addNew();
					InfoGroupEntity.InfoGroupField infoGroupField = infoGroupFieldList.get(index);
					addNew.set("fieldname",infoGroupField.getFieldName());
					addNew.set("fieldnumber",infoGroupField.getFieldKey());
					addNew.set("fieldtype",infoGroupField.getFieldType());
					addNew.set("pageid",infoGroupField.getPageKey());
					addNew.set("entrynumber",infoGroupField.getEntryNumber());
					// seq is zero-based for a new group: three scanned fields get 0, 1 and 2.
					addNew.set("seq", index);
				}
				updateDynamicObjects.add(dynamicObject);
			}else{
				// 已存在的信息组只追加新增的字段
				DynamicObject dynamicObject = groupMaps.get(infoGroupEntity.getEntityNumber());
				DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("infogroupfield");
				List<InfoGroupEntity.InfoGroupField> infoGroupFieldList = infoGroupEntity.getInfoGroupFieldList();
				// Stored field numbers are trimmed and blanks skipped before comparison. Incoming
				// keys are compared untrimmed, so a key with surrounding spaces would be appended
				// again.
				Set<String> fieldNumber = dynamicObjectCollection.stream()
						.filter(dyn -> HRStringUtils.isNotBlank(dyn.getString("fieldnumber")))
						.map(dyn -> HRStringUtils.trim(dyn.getString("fieldnumber")))
						.collect(Collectors.toSet());
				// Appended rows continue from the current row count plus one: a group with 4 rows
				// gives new fields seq 5, 6 and so on.
				int index = dynamicObjectCollection.size() + 1;
				boolean isChange = false;
				for (InfoGroupEntity.InfoGroupField infoGroupField : infoGroupFieldList) {
					if(!fieldNumber.contains(infoGroupField.getFieldKey())){
						isChange = true;
						DynamicObject addNew = dynamicObjectCollection.addNew();
						addNew.set("fieldname",infoGroupField.getFieldName());
						addNew.set("fieldnumber",infoGroupField.getFieldKey());
						addNew.set("fieldtype",infoGroupField.getFieldType());
						addNew.set("pageid",infoGroupField.getPageKey());
						addNew.set("entrynumber",infoGroupField.getEntryNumber());
						addNew.set("seq", index);
						index += 1;
					}
				}
				// Only groups that actually gained a field are written back, so unchanged groups
				// cause no save.
				if(isChange){
					updateDynamicObjects.add(dynamicObject);
				}
			}
		});
		// All created and changed groups are saved in a single call, and the call is skipped when
		// nothing changed.
		if(!updateDynamicObjects.isEmpty()){
			HomCommonRepository.saveDynamicObjects("hom_bdinfogroup",updateDynamicObjects.toArray(new DynamicObject[0]));
		}
	}

	/**
	 * Adds one ATTACH-type field per attachment panel of the form, keyed by panel key and named by
	 * panel name. These fields carry no entry number, and a blacklisted panel key is skipped.
	 */
	private void scanAttachments(String collectGroupNumber,List<InfoGroupEntity.InfoGroupField> infoGroupFieldList,Set<String> blackList){
		Map<String, String> attachmentPanelKeyNameMap = AttachmentUtils.getAttachmentPanelKeyNameMapByFormId(collectGroupNumber);
		attachmentPanelKeyNameMap.forEach((key,value)->{
			if(blackList != null && blackList.contains(key)){
				return;
			}
			InfoGroupEntity.InfoGroupField  infoGroupField = new InfoGroupEntity.InfoGroupField();
			infoGroupField.setFieldName(value);
			infoGroupField.setFieldKey(key);
			infoGroupField.setPageKey(collectGroupNumber);
			infoGroupField.setFieldType(Integer.parseInt(InfoGroupFieldTypeEnum.ATTACH.getFieldType()));
			infoGroupFieldList.add(infoGroupField);
		});
	}

	/**
	 * Emits one field per metadata property, typed as image, attachment or text by the property
	 * class. Entry fields also carry their entry name. After all fields, every distinct entry is
	 * added once as an ENTRY-type field.
	 */
	private void scanFields(String collectGroupNumber, MainEntityType dataEntityType, List<InfoGroupEntity.InfoGroupField> infoGroupFieldList, Set<String> blackList) {
		Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
		Map<String,String> entityEntry = new HashMap<>(16);
		allFields.forEach((key, value)->{
			// Fields are blacklisted by property name; the map key is not used.
			if(blackList != null && blackList.contains(value.getName())){
				return;
			}
			InfoGroupEntity.InfoGroupField  infoGroupField = new InfoGroupEntity.InfoGroupField();
			infoGroupField.setFieldName(getLocaleValue(value.getDisplayName()));
			infoGroupField.setFieldKey(value.getName());
			infoGroupField.setPageKey(collectGroupNumber);
			if(value instanceof PictureProp){
				infoGroupField.setFieldType(Integer.parseInt(InfoGroupFieldTypeEnum.IMAGE.getFieldType()));
			}else if(value instanceof AttachmentProp){
				infoGroupField.setFieldType(Integer.parseInt(InfoGroupFieldTypeEnum.ATTACH.getFieldType()));
			} else {
				infoGroupField.setFieldType(Integer.parseInt(InfoGroupFieldTypeEnum.TEXT.getFieldType()));
			}
			// Only properties whose direct parent is an entry get an entry number. The map keeps
			// one display name per entry, however many fields the entry has.
			if(value.getParent() instanceof EntryType){
				String entryName = value.getParent().getName();
				infoGroupField.setEntryNumber(entryName);
				entityEntry.put(entryName,getLocaleValue(value.getParent().getDisplayName()));
			}
			infoGroupFieldList.add(infoGroupField);
		});
		// Blacklisting an entry name drops only the ENTRY row; the entry's own fields are filtered
		// by their own names above.
		if(!entityEntry.isEmpty()){
			entityEntry.forEach((key, value)->{
				if(blackList != null && blackList.contains(key)){
					return;
				}
				InfoGroupEntity.InfoGroupField  infoGroupField = new InfoGroupEntity.InfoGroupField();
				infoGroupField.setFieldName(value);
				infoGroupField.setFieldKey(key);
				infoGroupField.setPageKey(collectGroupNumber);
				infoGroupField.setFieldType(Integer.parseInt(InfoGroupFieldTypeEnum.ENTRY.getFieldType()));
				infoGroupFieldList.add(infoGroupField);
			});
		}
	}

	/**
	 * Maps null to "" so callers never store null names or tips.
	 */
	private String getLocaleValue(ILocaleString localeString) {
		if(localeString == null){
			return "";
		}
		return localeString.getLocaleValue();
	}

	/**
	 * Copies a configuration header, its info-group rows, their field rows and the checked
	 * certificate types into a new InfoGroupConfigEntity. The OCR flag is read straight from the
	 * group. Field-level settings come from the configuration row, and field identity comes from
	 * the referenced group field.
	 */
	@Override
	public InfoGroupConfigEntity transferDynToEntity(DynamicObject dataEntity) {
		InfoGroupConfigEntity infoGroupConfigEntity = new InfoGroupConfigEntity();
		infoGroupConfigEntity.setConfigName(getLocaleValue(dataEntity.getLocaleString("name")));
		DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("infogroupentity");
		dynamicObjectCollection.forEach(dynamicObject->{
			InfoGroupEntity infoGroup = new InfoGroupEntity();
			infoGroup.setInfoGroupId(dynamicObject.getLong("infogroup.id"));
			infoGroup.setInfoGroupName(getLocaleValue(dynamicObject.getLocaleString("infogroupname")));
			infoGroup.setInfoGroupNumber(dynamicObject.getString("infogroup.number"));
			infoGroup.setMultipleEntity(dynamicObject.getBoolean("infogroup.multipleentity"));
			infoGroup.setImgKey(dynamicObject.getString("infogroup.imgkey"));
			infoGroup.setInfoGroupOcr(dynamicObject.getBoolean("infogroup.infogroupocr"));
			infoGroup.setInfoGroupDisplayTips(getLocaleValue(dynamicObject.getLocaleString("infogroup.displaytips")));
			infoGroup.setMustInput(dynamicObject.getBoolean("infogroupmustinput"));
			DynamicObjectCollection fieldCollection = dynamicObject.getDynamicObjectCollection("infofieldentity");
			fieldCollection.forEach(dyn -> {
				InfoGroupEntity.InfoGroupField infoGroupField = new InfoGroupEntity.InfoGroupField();
				// A row whose field reference is empty is skipped. The InfoGroupField built above
				// is simply discarded.
				if(HRObjectUtils.isEmpty(dyn.get("field"))){
					return;
				}
				infoGroupField.setFieldId(dyn.getLong("field.id"));
				// A non-empty "fieldnameshow" override wins. Otherwise the name comes from the
				// referenced field, for example an empty override with base name "Phone" yields
				// "Phone".
				if (HRStringUtils.isEmpty(getLocaleValue(dyn.getLocaleString("fieldnameshow")))) {
					infoGroupField.setFieldName(getLocaleValue(dyn.getLocaleString("field.fieldname")));
				} else {
					infoGroupField.setFieldName(getLocaleValue(dyn.getLocaleString("fieldnameshow")));
				}
				infoGroupField.setFieldApprove(dyn.getBoolean("fieldapprove"));
				infoGroupField.setFieldMustInput(dyn.getBoolean("fieldmustinput"));
				infoGroupField.setFieldCount(dyn.getInt("fieldcount"));
				infoGroupField.setFieldType(dyn.getInt("field.fieldtype"));
				infoGroupField.setFieldRecheck(dyn.getBoolean("fieldrecheck"));
				infoGroupField.setFieldKey(dyn.getString("field.fieldnumber"));
				infoGroupField.setEntryNumber(dyn.getString("field.entrynumber"));
				infoGroupField.setPageKey(dyn.getString("field.pageid"));
				infoGroupField.setFieldRemark(getLocaleValue(dyn.getLocaleString("fieldremark")));
				infoGroupField.setFieldRecheckStand(getLocaleValue(dyn.getLocaleString("fieldrecheckstand")));
				infoGroup.getInfoGroupFieldList().add(infoGroupField);
			});
			infoGroupConfigEntity.getInfoGroupEntityList().add(infoGroup);
		});
		// 资料采集证件类型配置
		DynamicObjectCollection dynamicObjectCertCollection = dataEntity.getDynamicObjectCollection("certentity");
		// The certificate entry may be absent or empty; either way no certificate types are added.
		if(!CollectionUtils.isEmpty(dynamicObjectCertCollection)) {
			dynamicObjectCertCollection.forEach(dynamicObject -> {
				// Only rows with "ischeck" set become certificate entries. The value of
				// "certtype.id" is stored as the certificate type number.
				if (dynamicObject.getBoolean("ischeck")) {
					InfoGroupCertEntity infoGroupCertEntity = new InfoGroupCertEntity();
					infoGroupCertEntity.setCertTypeNumber(dynamicObject.getString("certtype.id"));
					String certTypeName = getLocaleValue(dynamicObject.getLocaleString("certtype.name"));
					infoGroupCertEntity.setCertTypeName(certTypeName);
					infoGroupConfigEntity.getInfoGroupCertEntityList().add(infoGroupCertEntity);
				}
			});
		}
		return infoGroupConfigEntity;
	}

	/**
	 * Same conversion as the single-argument form, except that a group's OCR flag is also gated by
	 * the organization's collection OCR switch.
	 */
	@Override
	public InfoGroupConfigEntity transferDynToEntity(DynamicObject dataEntity, Long orgId) {
		InfoGroupConfigEntity infoGroupConfigEntity = new InfoGroupConfigEntity();
		infoGroupConfigEntity.setConfigName(getLocaleValue(dataEntity.getLocaleString("name")));
		DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("infogroupentity");
		// Looked up once per configuration, not once per group. It is unboxed in the AND below, so
		// the call must not return null.
		Boolean enableOcr = IHomToCvpAppService.getInstance().isCollectEnableOcr(orgId);

		dynamicObjectCollection.forEach(dynamicObject->{
			InfoGroupEntity infoGroup = new InfoGroupEntity();
			infoGroup.setInfoGroupId(dynamicObject.getLong("infogroup.id"));
			infoGroup.setInfoGroupName(getLocaleValue(dynamicObject.getLocaleString("infogroupname")));
			infoGroup.setInfoGroupNumber(dynamicObject.getString("infogroup.number"));
			infoGroup.setMultipleEntity(dynamicObject.getBoolean("infogroup.multipleentity"));
			infoGroup.setImgKey(dynamicObject.getString("infogroup.imgkey"));
			// Both switches must be on: an organization with OCR off yields false even for groups
			// stored with OCR on.
			infoGroup.setInfoGroupOcr(enableOcr&&dynamicObject.getBoolean("infogroup.infogroupocr"));
			infoGroup.setInfoGroupDisplayTips(getLocaleValue(dynamicObject.getLocaleString("infogroup.displaytips")));
			infoGroup.setMustInput(dynamicObject.getBoolean("infogroupmustinput"));

			DynamicObjectCollection fieldCollection = dynamicObject.getDynamicObjectCollection("infofieldentity");
			fieldCollection.forEach(dyn -> {
				InfoGroupEntity.InfoGroupField infoGroupField = new InfoGroupEntity.InfoGroupField();
				if(HRObjectUtils.isEmpty(dyn.get("field"))){
					return;
				}
				infoGroupField.setFieldId(dyn.getLong("field.id"));
				if (HRStringUtils.isEmpty(getLocaleValue(dyn.getLocaleString("fieldnameshow")))) {
					infoGroupField.setFieldName(getLocaleValue(dyn.getLocaleString("field.fieldname")));
				} else {
					infoGroupField.setFieldName(getLocaleValue(dyn.getLocaleString("fieldnameshow")));
				}
				infoGroupField.setFieldApprove(dyn.getBoolean("fieldapprove"));
				infoGroupField.setFieldMustInput(dyn.getBoolean("fieldmustinput"));
				infoGroupField.setFieldCount(dyn.getInt("fieldcount"));
				infoGroupField.setFieldType(dyn.getInt("field.fieldtype"));
				infoGroupField.setFieldRecheck(dyn.getBoolean("fieldrecheck"));
				infoGroupField.setFieldKey(dyn.getString("field.fieldnumber"));
				infoGroupField.setPageKey(dyn.getString("field.pageid"));
				infoGroupField.setEntryNumber(dyn.getString("field.entrynumber"));
				infoGroupField.setFieldRemark(getLocaleValue(dyn.getLocaleString("fieldremark")));
				infoGroupField.setFieldRecheckStand(getLocaleValue(dyn.getLocaleString("fieldrecheckstand")));
				infoGroup.getInfoGroupFieldList().add(infoGroupField);
			});
			infoGroupConfigEntity.getInfoGroupEntityList().add(infoGroup);
		});
		// 资料采集证件类型配置
		DynamicObjectCollection dynamicObjectCertCollection = dataEntity.getDynamicObjectCollection("certentity");
		if(!CollectionUtils.isEmpty(dynamicObjectCertCollection)){
			dynamicObjectCertCollection.forEach(dynamicObject->{
				if (dynamicObject.getBoolean("ischeck")) {
					InfoGroupCertEntity infoGroupCertEntity = new InfoGroupCertEntity();
					infoGroupCertEntity.setCertTypeNumber(dynamicObject.getString("certtype.id"));
					String certTypeName = getLocaleValue(dynamicObject.getLocaleString("certtype.name"));
					infoGroupCertEntity.setCertTypeName(certTypeName);
					infoGroupConfigEntity.getInfoGroupCertEntityList().add(infoGroupCertEntity);
				}
			});
		}
		return infoGroupConfigEntity;
	}

	/**
	 * Builds a plain InfoGroupEntity for every stored "hom_bdinfogroup" record with its field
	 * rows. Group name, OCR flag and tips are not filled here, and a field id is the row id of
	 * "infogroupfield", not a base-data reference.
	 */
	@Override
	public List<InfoGroupEntity> getAllInfoGroupEntity() {
		DynamicObject[] dynamicObjects = HomCommonRepository.queryDynamicObjects("hom_bdinfogroup", "");
		List<InfoGroupEntity> infoGroupEntityList = new ArrayList<>();
		Arrays.stream(dynamicObjects).forEach(dynamicObject->{
			InfoGroupEntity infoGroup = new InfoGroupEntity();
			infoGroup.setInfoGroupId(dynamicObject.getLong("id"));
			infoGroup.setInfoGroupNumber(dynamicObject.getString("number"));
			infoGroup.setMultipleEntity(dynamicObject.getBoolean("multipleentity"));
			DynamicObjectCollection fieldCollection = dynamicObject.getDynamicObjectCollection("infogroupfield");
			fieldCollection.forEach(dyn -> {
				InfoGroupEntity.InfoGroupField infoGroupField = new InfoGroupEntity.InfoGroupField();
				infoGroupField.setFieldId(dyn.getLong("id"));
				infoGroupField.setFieldName(getLocaleValue(dyn.getLocaleString("fieldname")));
				infoGroupField.setFieldType(dyn.getInt("fieldtype"));
				infoGroupField.setFieldKey(dyn.getString("fieldnumber"));
				infoGroupField.setPageKey(dyn.getString("pageid"));
				infoGroupField.setEntryNumber(dyn.getString("entrynumber"));
				infoGroup.getInfoGroupFieldList().add(infoGroupField);
			});
			infoGroupEntityList.add(infoGroup);
		});
		return infoGroupEntityList;
	}

	/**
	 * Variant driven by a caller type. A null record returns an empty config entity rather than
	 * failing.
	 */
	@Override
	public InfoGroupConfigEntity transferDynToEntity(DynamicObject dataEntity, String type) {
		InfoGroupConfigEntity infoGroupConfigEntity = new InfoGroupConfigEntity();
		if (Objects.isNull(dataEntity)){
			return infoGroupConfigEntity;
		}
		infoGroupConfigEntity.setConfigName(getLocaleValue(dataEntity.getLocaleString("name")));
		DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("infogroupentity");
		dynamicObjectCollection.forEach(dynamicObject->{
			InfoGroupEntity infoGroup = new InfoGroupEntity();
			infoGroup.setInfoGroupId(dynamicObject.getLong("infogroup.id"));
			infoGroup.setInfoGroupName(getLocaleValue(dynamicObject.getLocaleString("infogroupname")));
			infoGroup.setInfoGroupNumber(dynamicObject.getString("infogroup.number"));
			infoGroup.setMultipleEntity(dynamicObject.getBoolean("infogroup.multipleentity"));
			infoGroup.setImgKey(dynamicObject.getString("infogroup.imgkey"));
			// For "acceptmanage" OCR is forced off; for any other type the stored OCR flag is
			// used.
			if ("acceptmanage".equals(type)){
				infoGroup.setInfoGroupOcr(false);
			} else {
				infoGroup.setInfoGroupOcr(dynamicObject.getBoolean("infogroup.infogroupocr"));
			}
			infoGroup.setInfoGroupDisplayTips(getLocaleValue(dynamicObject.getLocaleString("infogroup.displaytips")));
			infoGroup.setMustInput(dynamicObject.getBoolean("infogroupmustinput"));
			DynamicObjectCollection fieldCollection = dynamicObject.getDynamicObjectCollection("infofieldentity");
			fieldCollection.forEach(dyn -> {
				InfoGroupEntity.InfoGroupField infoGroupField = new InfoGroupEntity.InfoGroupField();
				if(HRObjectUtils.isEmpty(dyn.get("field"))){
					return;
				}
				infoGroupField.setFieldId(dyn.getLong("field.id"));
				if (HRStringUtils.isEmpty(getLocaleValue(dyn.getLocaleString("fieldnameshow")))) {
					infoGroupField.setFieldName(getLocaleValue(dyn.getLocaleString("field.fieldname")));
				} else {
					infoGroupField.setFieldName(getLocaleValue(dyn.getLocaleString("fieldnameshow")));
				}
				infoGroupField.setFieldApprove(dyn.getBoolean("fieldapprove"));
				infoGroupField.setFieldMustInput(dyn.getBoolean("fieldmustinput"));
				infoGroupField.setFieldCount(dyn.getInt("fieldcount"));
				infoGroupField.setFieldType(dyn.getInt("field.fieldtype"));
				infoGroupField.setFieldRecheck(dyn.getBoolean("fieldrecheck"));
				infoGroupField.setFieldKey(dyn.getString("field.fieldnumber"));
				infoGroupField.setPageKey(dyn.getString("field.pageid"));
				infoGroupField.setEntryNumber(dyn.getString("field.entrynumber"));
				infoGroupField.setFieldRemark(getLocaleValue(dyn.getLocaleString("fieldremark")));
				infoGroupField.setFieldRecheckStand(getLocaleValue(dyn.getLocaleString("fieldrecheckstand")));
				infoGroup.getInfoGroupFieldList().add(infoGroupField);
			});
			infoGroupConfigEntity.getInfoGroupEntityList().add(infoGroup);
		});
		// Certificate types are converted the same way as in the other overloads: only checked
		// rows are kept.
		DynamicObjectCollection dynamicObjectCertCollection = dataEntity.getDynamicObjectCollection("certentity");
		if(!CollectionUtils.isEmpty(dynamicObjectCertCollection)){
			dynamicObjectCertCollection.forEach(dynamicObject->{
				if (dynamicObject.getBoolean("ischeck")) {
					InfoGroupCertEntity infoGroupCertEntity = new InfoGroupCertEntity();
					infoGroupCertEntity.setCertTypeNumber(dynamicObject.getString("certtype.id"));
					String certTypeName = getLocaleValue(dynamicObject.getLocaleString("certtype.name"));
					infoGroupCertEntity.setCertTypeName(certTypeName);
					infoGroupConfigEntity.getInfoGroupCertEntityList().add(infoGroupCertEntity);
				}
			});
		}
		return infoGroupConfigEntity;
	}

	/**
	 * Builds progress text as completed groups over total groups: 3 of 5 gives "3/5". With no
	 * collect record for the onboarding id the count stays 0, giving "0/5". Any exception is
	 * logged and turns into "".
	 */
	@Override
	public String getSubmitPro(InfoGroupConfigEntity infoGroupConfigEntity, Long onboardId) {
		try{
			List<InfoGroupEntity> infoGroupEntityList = infoGroupConfigEntity.getInfoGroupEntityList();
			Long completeInfoGroup = 0L;
			DynamicObject activityDynamicObject = HomCommonRepository.queryDynamicObject("hom_collect", "", new QFilter("onboard.id", "=", onboardId));
			if(!HRObjectUtils.isEmpty(activityDynamicObject)){
				completeInfoGroup = ServiceFactory.getService(ICollectGroupStatusService.class).getCompleteCollectGroup(activityDynamicObject.getLong("id"));
			}
			// The total is the group count of the given configuration, not of the collect record,
			// so both must come from the same configuration.
			return completeInfoGroup + "/" + infoGroupEntityList.size();
		}catch (Exception ex){
			LOG.error("getSubmitPro fail", ex);
			return "";
		}
	}

	/**
	 * Recomputes "submitpro" for one onboarding bill from the configuration history linked to its
	 * collect record. It returns silently when either the record or that link is missing.
	 */
	@Override
	@Deprecated
	public void syncSubmitPro(Long onboardId) {
		DynamicObject activityDynamicObject = HomCommonRepository.queryDynamicObject("hom_collect", "", new QFilter("onboard.id", "=", onboardId));
		if(HRObjectUtils.isEmpty(activityDynamicObject) || HRObjectUtils.isEmpty(activityDynamicObject.get("collectconfighis"))){
			return;
		}
		long collectConfigHisId = activityDynamicObject.getLong("collectconfighis.id");
		DynamicObject dataEntity = CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);
		// Goes through ServiceFactory rather than this instance, so a different registered
		// ICollectService implementation would do the conversion.
		InfoGroupConfigEntity infoGroupConfigEntity = ServiceFactory.getService(ICollectService.class).transferDynToEntity(dataEntity);
		String submitPro = getSubmitPro(infoGroupConfigEntity, onboardId);
		activityDynamicObject.set("submitpro",submitPro);
		HomCommonRepository.updateDynamicObject("hom_collect", activityDynamicObject);
	}

	/**
	 * Looks at the group's fields stored on "hcf_" pages, bucketed per page by fillEntityMap. For
	 * every bucket except "hcf_educertificate", the group is marked undone when the candidate has
	 * no rows in that page's entity.
	 */
	@Override
	public void syncInfoGroupStatus(InfoGroupEntity infoGroupEntity, Long candidateId, Long activityId) {
		Map<String, List<InfoGroupEntity.InfoGroupField>> hcfMultiMap = Maps.newHashMapWithExpectedSize(3);
		infoGroupEntity.getInfoGroupFieldList().forEach(field -> {
			String pageKey = field.getPageKey();
			// getPageKey must be non-null for every field. A field whose page key lacks "hcf_"
			// takes no part in the check.
			if (pageKey.contains("hcf_")) {
				ServiceFactory.getService(ISyncCollectToHcf.class).fillEntityMap(hcfMultiMap, field, pageKey);
			}
		});
		for (Map.Entry<String, List<InfoGroupEntity.InfoGroupField>> stringListEntry : hcfMultiMap.entrySet()) {
			String pageKey = stringListEntry.getKey();
			if (pageKey.equals("hcf_educertificate")) {
				continue;
			}
			DynamicObjectCollection multiRowEntity = IHomToHcfAppService.getInstance()
					.getMultiRowEntity(candidateId, pageKey);
			// The group can be marked undone once per empty page, so the call may repeat for the
			// same group.
			if (CollectionUtils.isEmpty(multiRowEntity)) {
				ServiceFactory.getService(ICollectGroupStatusService.class).setCollectGroupUndo(
						Collections.singletonList(infoGroupEntity.getInfoGroupId()), activityId);
			}
		}
	}

	/**
	 * Recomputes progress for every onboarding bill of the candidate except those already
	 * onboarded or broken up.
	 */
	@Override
	@Deprecated
	public void syncSubmitProByCandidateId(Long candidateId) {
		QFilter qFilter = new QFilter("candidate", "=", candidateId);
		DynamicObject[] onbrdBills = IOnbrdBillDomainService
				.getInstance().findOnbrdBills("enrollstatus", new QFilter[] { qFilter });
		for (DynamicObject onbrdBill : onbrdBills) {
			String enrollStatus = onbrdBill.getString("enrollstatus");
			if(HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.getValue(), enrollStatus) ||
					HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.getValue(), enrollStatus)){
				continue;
			}
			syncSubmitPro(onbrdBill.getLong("id"));
		}
	}

	/**
	 * Selects the collect task of one onboarding bill that has not had a successful text, is
	 * submitted, and whose bill is waiting to start or waiting to onboard. The array overload then
	 * applies the three-day window.
	 */
	@Override
	public void noticeCandidate(Long onboardId) {
		List<QFilter> qFilterList = Lists.newLinkedList();
		//未发送过通知的数据
		qFilterList.add(new QFilter("sendtext", "=", "0"));
		//信息采集状态为已提交的数据
		qFilterList.add(new QFilter("collectstatus", "=", CollectManageStatusEnum.SUBMIT.getStatus()));
		qFilterList.add(new QFilter("onboard.id", "=", onboardId));
		//入职单状态为待启动或待入职
		List<String> onboardStatus = new ArrayList<>();
		onboardStatus.add(OnbrdStatusEnum.WAIT_START.toString());
		onboardStatus.add(OnbrdStatusEnum.WAIT_ONBRD.toString());
		qFilterList.add(new QFilter("onboard.enrollstatus", "in", onboardStatus));

		// The array overload reads each of these paths, so any field it uses must be listed here.
		String selectField = "onboard.b_effectivedate,sendtext,collectstatus,onboard.org.number,onboard.id,onboard.phone,onboard.peremail,onboard.enrollstatus";
		DynamicObject[] dynamicObjects = HomCommonRepository.queryDynamicObjects("hom_collect", selectField, qFilterList.toArray(new QFilter[0]));
		noticeCandidate(dynamicObjects);
	}

	/**
	 * Sends a text only for rows whose effective date is within three days from now, or already
	 * past. It records "1" or "0" in "sendtext" for each row it tried, then saves the whole array.
	 */
	@Override
	public void noticeCandidate(DynamicObject[] dynamicObjects) {
		// sendtext 记录上次发送短信结果
		if (HRArrayUtils.isEmpty(dynamicObjects)) {
			return;
		}
		// 获取当前日期，并添加3天
		Calendar calendar = Calendar.getInstance();
		// The cut-off keeps the current time of day. If now is day N at 09:00, the target is day
		// N+3 at 09:00: an effective date of day N+3 at 00:00 passes, one on day N+4 does not.
		calendar.add(Calendar.DAY_OF_MONTH, 3);
		Date targetDate = calendar.getTime();

		for (DynamicObject dynamicObject : dynamicObjects) {
			// 获取对象上b_effectivedate字段的值
			Date effectDate = dynamicObject.getDate("onboard.b_effectivedate");
			// 入职日期在三天内的才发送通知
			if (effectDate != null && targetDate.compareTo(effectDate) >= 0) {
				LOG.info(MessageFormat.format("biz id is {0},b_effectivedate is {1}", dynamicObject.getLong("id"), effectDate));
				String buNumber = dynamicObject.getString("onboard.org.number");
				Long bizId = dynamicObject.getLong("onboard.id");
				Map<String, String> paramMap = new HashMap<>();
				// The activity URL parameter is always sent as an empty string.
				paramMap.put("activityUrl", "");
				List<String> phoneList = Stream.of(dynamicObject.getString("onboard.phone")).filter(Objects::nonNull).collect(Collectors.toList());
				List<String> emailList = Stream.of(dynamicObject.getString("onboard.peremail")).filter(Objects::nonNull).collect(Collectors.toList());
				Map<String, List<String>> concatMap = new HashMap<>();
				concatMap.put("phone", phoneList);
				concatMap.put("email", emailList);
				// 发送短信
				boolean result = ServiceFactory.getService(ISendMessageService.class)
						.sendTextMessage(buNumber, bizId, RuleEngineSceneNumberEnum.COLLECT_TASK_NOTICE_MESSAGE, concatMap,
								paramMap);
				// A failed send sets "0", so the row stays eligible the next time notices are
				// sent.
				dynamicObject.set("sendtext", result ? "1" : "0");
			}
		}
		// Every row of the array is saved, including rows outside the window whose values did not
		// change.
		HomCommonRepository.updateDynamicObjects("hom_collect", dynamicObjects);
	}

	/**
	 * Sends a notice for every row without any date or status check, using the collect-notice
	 * scene and the whole record. The outcome goes into "sendtext" before a single batch save.
	 */
	@Override
	public void noticeCandidateWithoutCond(DynamicObject[] dynamicObjects) {
		if (HRArrayUtils.isEmpty(dynamicObjects)) {
			return;
		}
		for (DynamicObject dynamicObject : dynamicObjects) {
			boolean result = ServiceFactory.getService(ISendMessageService.class).sendMessageNew(dynamicObject,
					RuleEngineSceneNumberEnum.COLLECT_NOTICE_MESSAGE);
			dynamicObject.set("sendtext", result ? "1" : "0");
		}
		HomCommonRepository.updateDynamicObjects("hom_collect", dynamicObjects);
	}

	/**
	 * Resends the notice only when a new date is present and differs from the old one. A first
	 * date (old null) triggers it, a cleared date (new null) never does, and dates equal to the
	 * millisecond do not.
	 */
	@Override
	public void sendNoticeCandidate(Long onbrdId, Date dateNew, Date dateOld){
		// 报到时间变更，则发资料提交通知短信
		if(dateNew != null && (dateOld == null || dateNew.compareTo(dateOld) != 0)){
			noticeCandidate(onbrdId);
		}
	}

	/**工作台入职准备数量
	 * @param enrollstatus 入职准备状态
	 * @param collectstatus 信息采集任务状态
	 * @param adminorgids 管理组织
	 */
	@Override
	public Integer workTableCollectCountNum(String enrollstatus, String collectstatus, List<Long> adminorgids) {
		// The count is the length of the id list from workTableCollectOnbIds; the null guard
		// returns 0.
		List<Long> onboardId = workTableCollectOnbIds(enrollstatus, collectstatus, adminorgids);
		if (onboardId == null) return 0;
		return onboardId.size();
	}

	/**工作台入职准备上户单id
	 * @param enrollstatus 入职准备状态
	 * @param collectstatus 信息采集任务状态
	 * @param adminorgids 管理组织
	 */
	@Override
	public List<Long> workTableCollectOnbIds(String enrollstatus, String collectstatus, List<Long> adminorgids) {
		// Stage one: collect records for onboarding bills in the given status and organizations,
		// also filtered by collect status. No match returns an empty list without querying
		// activities.
		DynamicObject[] collectDyns = workTableCollect(enrollstatus, collectstatus,adminorgids);
		if (collectDyns == null || collectDyns.length == 0){
			return new ArrayList<>();
		}
		// Stage two keeps only onboarding ids that have a linked info-collection activity instance
		// whose task status is not to-assign.
		QFilter status = new QFilter("activityins.taskstatus", "!=", ActivityStatusEnum.TOASSIGN.getValue());
		List<Long> onboardId = Arrays.stream(collectDyns).map(dy -> dy.getLong("onboard.id")).collect(Collectors.toList());
		QFilter onbFilter = new QFilter("onbrdid", "in", onboardId);
		QFilter activityTypeFilter = new QFilter("activity.id", "=", ActivityNumberEnum.INFOCOLLECTION.getId());
		QFilter activity = new QFilter("activityins", "!=", 0L);
		QFilter perQFilter = WORK_TABLE_SERVICE.getPermQFilter("hom_collaborationdetail", "QXX0001");
		// The permission filter, when one is returned, is ANDed onto the onboarding filter, so it
		// narrows only that condition's result set.
		if (!HRObjectUtils.isEmpty(perQFilter)){
			onbFilter = onbFilter.and(perQFilter);
		}
		DynamicObject[] activityDyns = HomCommonRepository.queryDynamicObjects("hom_active", "onbrdid",
				status, onbFilter, activityTypeFilter, activity);
		// Returns one id per matching activity row, without deduplication; the count above counts
		// these rows.
		return Arrays.stream(activityDyns).map(dy -> dy.getLong("onbrdid.id")).collect(Collectors.toList());
	}

	/**
	 * Onboarding ids come from the activity domain service by enroll status and admin
	 * organizations. They are then filtered by collect status on "hom_collect", selecting only the
	 * onboarding reference.
	 */
	private DynamicObject[] workTableCollect(String enrollstatus, String collectstatus, List<Long> adminorgids){
		List<Long> onbrdIds = ServiceFactory.getService(IActivityDomainService.class).findWorkTableOnbrd(enrollstatus,adminorgids);
		QFilter collectQFilter = new QFilter("collectstatus", "=", collectstatus);
		QFilter conFilter = new QFilter("onboard", "in", onbrdIds);
		return HomCommonRepository.queryDynamicObjects("hom_collect", "onboard",collectQFilter, conFilter);
	}

	/**工作台批量发送通知候选人
	 * @param enrollstatus 入职准备状态
	 * @param collectstatus 信息采集任务状态
	 * @param adminorgids 管理组织
	 * @param isall 为true时只发送尚未发送过通知的任务
	 */
	@Override
	public void workTableSendNotice(String enrollstatus, String collectstatus, List<Long> adminorgids, Boolean isall) {
		// The ids already passed the collect-status filter once. Collect records are re-read here
		// with that status again, plus the optional unsent filter.
		List<Long> onbrdIds = workTableCollectOnbIds(enrollstatus, collectstatus,adminorgids);
		QFilter conFilter = new QFilter("onboard", "in", onbrdIds);
		QFilter collectQFilter = new QFilter("collectstatus", "=", collectstatus);
		List<QFilter> list = new ArrayList<>();
		list.add(conFilter);
		list.add(collectQFilter);
		// isall is unboxed, so callers must pass a non-null value. When true, only tasks whose
		// last send did not succeed are notified again.
		if (isall){
			QFilter isAllQFilter = new QFilter("sendtext", "=", "0");
			list.add(isAllQFilter);
		}
		DynamicObject[] collectDyns = HomCommonRepository.queryDynamicObjects("hom_collect", "onboard,sendtext", list.toArray(new QFilter[0]));
		noticeCandidateWithoutCond(collectDyns);
	}

	/**
	 * Compares the in-memory collect status and approval status with the stored ones and returns
	 * true if either differs. The record must already exist, since the stored copy is read without
	 * a null check.
	 */
	@Override
	public boolean isCollectActivityChange(DynamicObject dynamicObject) {
		DynamicObject currentCollect = HomCommonRepository.queryDynamicObjectByPk("hom_collect",
				"collectstatus,approvestatus",dynamicObject.getLong("id"));
		return !HRStringUtils.equals(dynamicObject.getString("collectstatus"), currentCollect.getString("collectstatus"))
				|| !HRStringUtils.equals(dynamicObject.getString("approvestatus"), currentCollect.getString("approvestatus"));
	}

	@Override
	public boolean isExistCollectActivity(DynamicObject dynamicObject){
		// Existence is checked by primary key alone; the object's other values are ignored.
		return HomCommonRepository.isExists("hom_collect", new QFilter("id", "=", dynamicObject.getLong("id")));
	}

	/**
	 * Returns the first field whose id equals fieldId, or null for an empty list or no match.
	 * fieldId must be non-null, and fields with a null id never match.
	 */
	@Override
	public InfoGroupEntity.InfoGroupField findInfoGroupFieldById(List<InfoGroupEntity.InfoGroupField> infoGroupFieldList, Long fieldId){
		if(CollectionUtils.isEmpty(infoGroupFieldList)){
			return null;
		}
		Optional<InfoGroupEntity.InfoGroupField> result = infoGroupFieldList.stream().filter(infoGroupField -> fieldId.equals(infoGroupField.getFieldId())).findFirst();
		return result.orElse(null);
	}
}
