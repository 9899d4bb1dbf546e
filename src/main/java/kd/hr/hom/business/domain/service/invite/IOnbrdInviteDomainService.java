/*
 * Declares the domain operations for invitation bills raised on onboarding leads. It covers
 * counting and listing to-do items on the work table, sending invite notices, and building message
 * parameters. It also sends SMS and email, validates SMS and email configuration, checks whether a
 * lead has ended, and updates remind status and invite dates. Callers obtain an implementation
 * through getInstance and pass in the bill DynamicObjects or ids each method acts on, since the
 * interface holds no state. Validation methods that take a StringBuilder hand failure reasons back
 * through that caller-owned builder, while notFitData records per-id messages in the supplied map.
 * The deprecated validSmsIsSuccess and validEmailIsSuccess point to the rule-engine variants,
 * which take a flag telling whether the message template contains a verification code.
 */
package kd.hr.hom.business.domain.service.invite;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * @Description 线索邀约-领域服务接口
 */
public interface IOnbrdInviteDomainService {

	/**
	 * 取线索邀约领域层默认实现
	 *
	 * @return 默认实现
	 */
	static IOnbrdInviteDomainService getInstance() {
		// Delegates to ServiceFactory keyed by this interface's Class, so every caller receives
		// whatever implementation the factory maps to IOnbrdInviteDomainService; nothing here
		// constructs it directly.
		return ServiceFactory.getService(IOnbrdInviteDomainService.class);
	}

	/**
	 * 查询待办事项线索邀约条数
	 *
	 * @param pageType 页面类型: work, home
	 * @param tabType 页签类型: pool, self, enroll, pub
	 * @param userType 管理员hrbp
	 * @param whiteOnbrdIds 查询线索
	 * @return 条数
	 */
	Integer workTableInviteCountNum(String pageType, String tabType, String userType, List<Long> whiteOnbrdIds);

	/**
	 * 查询待办事项邀约报名记录
	 *
	 * @return 主键id列表
	 */
	List<Long> workTableInviteOnbIds(String pageType, String tabType, String userType, List<Long> whiteOnbrdIds);

	/**
	 * 待办事项： 发送邀约通知
	 *
	 * @param pageType 页面类型  招聘工作台  招聘主页
	 * @param tabType 页签类型
	 * @param userType 用户类型
	 * @param whiteOnbrdIds 指定线索ID
	 * @param isRefresh true-待办事项发送失败不刷新报错 false-待办事项发送失败刷新报错
	 */
	void workTableInviteSendNotice(String pageType, String tabType, String userType, List<Long> whiteOnbrdIds,
		Boolean isRefresh);

	/**
	 * 获取所需消息发送的参数
	 * @param inviteBill 邀约单据
	 * @return 发送参数Map
	 */
	Map<String, Object> getEmailInfoMap(DynamicObject inviteBill, DynamicObject templateDyn);

	/**
	 * 获取需要发送的数据
	 * @param billIds 数据主键
	 * @return 动态对象
	 */
	DynamicObject[] getInviteSendBillObjs(Object[] billIds);


	/**
	 * 邀约发送
	 * @param inviteBill 邀约单
	 * @param sceneEnum 短信触发场景
	 */
	Map<String, Object>  sendShortInfo(DynamicObject inviteBill, RuleEngineSceneNumberEnum sceneEnum);


	/**
	 * 邮件发送
	 *
	 * @param inviteBill 邀约单
	 * @return true-发送成功
	 */
	boolean sendMail(DynamicObject inviteBill);

	/**
	 * 更新提醒状态信息
	 *
	 * @param inviteBill 邀约单
	 */
	void updateRemindInfo(DynamicObject inviteBill, IFormView iFormView);

	/**
	 * 更新提醒状态信息
	 *
	 * @param inviteBill 邀约单
	 */
	void updateRemindInfo(DynamicObject inviteBill);

	/**
	 * 检验短信配置
	 *
	 * @param errorMsg 失败原因
	 * @return true-通过
	 */
	boolean validSms(StringBuilder errorMsg);

	/**
	 * 检验邮箱配置
	 *
	 * @param errorMsg 失败原因
	 * @return true-通过
	 */
	boolean validEmail(StringBuilder errorMsg);

    /**
     * 验证
     *
     * @param dataList  邀约单列表
     * @param errorMap  验证不符合报错信息
     * @return  符合验证规则的数据
     */
    List<DynamicObject> notFitData(List<DynamicObject> dataList, Map<Long, String> errorMap);

    /**
     * 判断线索是否结束
     *
     * @param onBrd 入职申请单
     * @return true-假
     */
    boolean isEndOnbrd(DynamicObject onBrd);

    /**
     * 验证短信配置
     *
     * @param inviteBill 邀约单
     * @param errorMsg 失败原因
     * @return true-通过
     * @deprecated 使用 {@link #validSmsIsSuccessNew} 方法
     */
    @Deprecated
    boolean validSmsIsSuccess(DynamicObject inviteBill, StringBuilder errorMsg);

    /**
     * 验证邮件配置
     *
     * @param inviteBill  邀约单
     * @param errorMsg 失败原因
     * @return true-通过
     * @deprecated 使用 {@link #validEmailIsSuccessNew} 方法
     */
    @Deprecated
    boolean validEmailIsSuccess(DynamicObject inviteBill, StringBuilder errorMsg);

    /**
     * 规则引擎校验短信配置
     *
     * @param inviteBill 邀约单
     * @param isValidVerifyCode 消息模版是否包含验证码
     * @return true-通过
     */
    boolean validSmsIsSuccessNew(DynamicObject inviteBill, boolean isValidVerifyCode);

    /**
     * 规则引擎校验邮件配置
     *
     * @param inviteBill  邀约单
     * @param isValidVerifyCode 消息模版是否包含验证码
     * @return true-通过
     */
    boolean validEmailIsSuccessNew(DynamicObject inviteBill, boolean isValidVerifyCode);

    /**
     * 校验短信邮件配置
     *
     * @param errorMap      错误信息列表
     * @param onBrddyn      线索单对象
     * @param validSms      是否校验短信
     * @param validEmail    是否校验邮箱
     * @return 是否通过
     */
    boolean validMessageConfig(Map<Long, String> errorMap, DynamicObject onBrddyn, boolean validSms,
        boolean validEmail);

    /**
     * 发送邀约通知
     *
     * @param inviteBill 邀约单
     * @param onBrd 线索单
     */
    boolean sendInvite(DynamicObject inviteBill, DynamicObject onBrd);

    /**
     * 短信邮件发送情况
     *
     * @param inviteBill 邀约单
     */
    Optional<String> sendShortAndEmail(DynamicObject inviteBill);

    /**
     * 更新邀约日期
     *
     * @param inviteBills 邀约单列表
     * */
    void updateInviteDatas(DynamicObject[] inviteBills);
}
