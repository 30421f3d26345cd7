/*
 * Maps numeric error codes to arrays of display messages and looks one up by code and language
 * index. Each nested class declares int fields whose initializers call register, which stores the
 * code and its array in the shared MESSAGES map and returns the code as the field's value. The
 * static block instantiates every nested class, so initializing ErrorMessages registers all
 * entries, not only those of a class whose field has already been read. getMessage then reads
 * MESSAGES and falls back to DEFAULT_MESSAGES for any code never registered. The map must exist
 * before the first register call, and its declaration above the static block ensures that.
 */
package com.dalvetec.utils;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {
    private static final String TAG = "t";
    /**
     * Keyed by error code; each value is indexed by language, and in every array shown slot 0
     * holds English, slot 1 Chinese and slot 2 Korean text. Entries are added through register
     * during class initialization.
     */
    protected static final Map<Integer, String[]> MESSAGES = new HashMap<>();

    /**
     * Fallback for unregistered codes, laid out in the same three language slots as the registered
     * arrays.
     */
    public static final String[] DEFAULT_MESSAGES = new String[]{"Unknown error", "未知错误", "알수없는 오류"};

    // Returns the message for a code in the given language index, or "" when that language is missing.
    public static String getMessage(int code, int language) {
        // HashMap.get returns null for a code that was never registered. For example,
        // getMessage(12345, 1) finds nothing here and returns DEFAULT_MESSAGES[1].
        String[] strs = MESSAGES.get(code);
        if (strs == null) {
            strs = DEFAULT_MESSAGES;
        }
        // Only the upper bound is checked, so language must be non-negative; a negative index
        // reaches the array access below and throws ArrayIndexOutOfBoundsException.
        if (language >= strs.length) {
            return "";
        }
        // An empty string can also come from a stored entry. For example, getMessage(32100, 2)
        // returns "" because that array's third slot is empty, so callers cannot tell it apart
        // from an out-of-range language.
        return strs[language];
    }

    // Stores the messages for a code and returns the code; a duplicate code prints a stack trace.
    private static int register(int code, String[] messages) {
        // A duplicate only writes a stack trace to standard error and raises no exception. The put
        // below then replaces the earlier array, so the last registration wins. The codes
        // registered in this class are all distinct, and both SDK SUCCESS fields reuse 0 without
        // registering it again.
        if (MESSAGES.get(code) != null) {
            new Throwable()
                    .printStackTrace();
        }
        MESSAGES.put(code, messages);
        // Returning the argument lets every field initializer register its messages and store its
        // code in a single expression.
        return code;
    }

    static {
        // Creating an instance forces the nested class to initialize, which runs its field
        // initializers and thus its register calls; the instances themselves are discarded. Static
        // initializers run in textual order, so MESSAGES is already assigned here. If this block
        // were placed above that declaration, register would hit a null map.
        new ServiceErrors();
        new NetworkServiceErrors();
        new ResourceErrors();
        new GroupErrors();
        // If outside code reads a nested field first, that class's initializer calls register,
        // which initializes ErrorMessages. This block then reaches the class already being
        // initialized by the same thread, and the JVM lets that new proceed at once. The class's
        // own entries are added afterwards, which is harmless because the codes do not overlap.
        new SdkErrors.ConnectionErrors();
        new SdkErrors.GeneralErrors();
        new SdkErrors.TransactionErrors();
    }

    /**
     * Holds the zero success code and codes from 10000 to 99999. None of these fields is a
     * compile-time constant because each calls register, so they cannot serve as switch case
     * labels, and reading one initializes this class.
     */
    public static class ServiceErrors {
        // Registers the messages while the field keeps the literal code.
        public static final int SUCCESS = register(0, new String[]{"Success", "成功", "성공"}) * 0 + 0;
        /**
         * register returns 10000, so 10000 * 0 + 10000 is 10000, the same value the plain register
         * form produces from the next field on.
         */
        public static final int DATA_FORMAT_ERROR = register(10000, new String[]{"Please check data format.", "数据格式错误！", "데이터형식이 틀립니다！"}) * 0 + 10000;
        public static final int PASSWORD_FORMAT_ERROR = register(11001, new String[]{"Password format error, length is required 6 - 31. A-Z a-z , . - _ . ! @ # can be used!", "密码格式错误！密码长度6 - 31位，且仅能够包含数字，大小写字母，-_.!@#*，请确认重试", "비밀번호형식이 틀립니다.길이 6 – 31번이고 수자,대소문자, -_.!@#* 등도 포함합니다,다시하세요!]"});
        public static final int EMAIL_FORMAT_ERROR = register(11002, new String[]{"E-mail format error, please check and retry!", "邮箱格式错误，请确认重试！", "메일형식이 틀립니다,다시하세요！"});
        public static final int PHONE_FORMAT_ERROR = register(11003, new String[]{"Phone number format error, please confirm the length of 11!", "电话格式错误，请确认是11位手机号码！", "전화번호형식이 틀립니다.길이를 11개 확인하세요！"});
        public static final int DATA_CONTENT_ERROR = register(20000, new String[]{"Please check data content.", "数据内容错误！", "데이터내용이 틀립니다！"});
        public static final int VERIFICATION_ERROR = register(21001, new String[]{"Verification error, please check and retry.", "验证码错误，请确认重试！", "인증번호가 틀립니다,다시하세요！"});
        public static final int ACTIVATION_CODE_ERROR = register(21002, new String[]{"Activation code error, please retrieve a new SMS code or e-mail!", "注册激活码已失效，请重新获取激活短信或者邮件进行重试！", "활성화코드가 이미 실패해서 코드나 메일을 다시 받으세요！"});
        public static final int OPERATE_TOO_FAST = register(21003, new String[]{ "Please operate a bit slower and wait.", "请不要太频繁的进行操作", "조금 더 느리게 작동하고 기다려주세요."});
        public static final int APP_VERIFY_FAILED = register(21004, new String[]{"App verify failed, the app shimay be cracked!", "此终端应用验证失败，App可能被破解！", "인증이 실패합니다,앱을 아마 갈파된다 ！"});
        public static final int DATA_VALIDATION_ERROR = register(30000, new String[]{"Please check data validation.", "数据不合理！", "데이터가 잘못 됐습니다！"});
        public static final int NOT_FOUND = register(31000, new String[]{"Not found.", "信息不存在", "정보가 없습니다"});
        public static final int USER_INFO_NOT_FOUND = register(31001, new String[]{"User information not found.", "用户信息不存在", "사용자정보가 없습니다"});
        public static final int LOGIN_NAME_NOT_FOUND = register(31002, new String[]{"Login name not found.", "登录用户名不存在", "계좌명이 없습니다"});
        public static final int USER_ID_NOT_EXIST = register(31003, new String[]{"User id not exist!", "用户ID不存在", "사용자ID가  없습니다"});
        public static final int EMAIL_REGISTERED = register(31004, new String[]{"E-mail is registered", "邮箱已经被注册", "이미 등록된 메일주소입니다"});
        public static final int PHONE_REGISTERED = register(31005, new String[]{"Phone number is registered", "电话号码已经被注册", "이미 등록된 전화번호입니다"});
        public static final int INVALID_APP = register(31006, new String[]{"Please use a valid app!", "此终端应用尚未注册，请勿使用非法App！", "합법적 앱을 사용하세요！"});
        public static final int APP_CLIENT_NOT_READY = register(31007, new String[]{"App-Client not ready!", "此终端应用暂未上线！", "이 터미널 애플리케이션은 아직 온라인 상태가 아닙니다！"});
        public static final int APP_CLIENT_STATUS_ERROR = register(31008, new String[]{"App-Client status error!", "此终端应用状态异常，请联系应用服务商！", "터미널 응용 프로그램 상태가 비정상이므로 응용 프로그램 서비스 공급자에게 문의하십시오！"});
        public static final int ALREADY_EXIST = register(31010, new String[]{"Already exist!", "信息已存在！", "정보가 이미 있습니다！"});
        /**
         * Codes 32001, 32004, 32005 and 32008 carry identical texts in all three slots, so only
         * the code, not the message, tells them apart.
         */
        public static final int TOKEN_INVALID = register(32001, new String[]{"Token invalid, please execute a valid one!", "Token不合法，请重新获取！", "불법의 Token입니다. 다시 하세요 ！"});
        public static final int TOKEN_ACCESS_DENIED = register(32002, new String[]{"Token is not allowed to access resource!", "Token无法访问指定的资源！", "Token 지정하는 자원을 방문할 수 없습니다！"});
        public static final int PERMISSION_DENIED = register(32003, new String[]{"Sorry, permission is denied!", "您没有权限进行这个操作！", "권한이 없습니다！"});
        public static final int TOKEN_INVALID_B = register(32004, new String[]{"Token invalid, please execute a valid one!", "Token不合法，请重新获取！", "불법의 Token입니다. 다시 하세요 ！"});
        public static final int TOKEN_INVALID_C = register(32005, new String[]{"Token invalid, please execute a valid one!", "Token不合法，请重新获取！", "불법의 Token입니다. 다시 하세요 ！"});
        public static final int AUTH_TOKEN_INVALID = register(32006, new String[]{"Auth token invalid, please execute a valid one!", "授权Token不合法，请重新获取！", "불법의 Token입니다. 다시 하세요 ！"});
        public static final int REFRESH_TOKEN_INVALID = register(32007, new String[]{"Refresh token invalid, please execute a valid one!", "刷新Token不合法，请重新获取！", "불법의 Token입니다. 다시 하세요 ！"});
        public static final int TOKEN_INVALID_D = register(32008, new String[]{"Token invalid, please execute a valid one!", "Token不合法，请重新获取！", "불법의 Token입니다. 다시 하세요 ！"});
        public static final int CAPTCHA_REQUIRED = register(32009, new String[]{"Captcha required!", "请提供验证码！", "인증 코드를 입력하십시오！"});
        public static final int SECURITY_CODE_REQUIRED = register(32010, new String[]{"ecurity code required!", "请提供安全码！", "인증 코드를 입력하십시오！"});
        public static final int ENV_INVALID = register(32011, new String[]{"Env invalid.", "验证环境失败！", "환경이 실패했는지 확인하십시오."});
        public static final int CAPTCHA_INVALID = register(32012, new String[]{"Captcha invalid!", "验证码错误！", "인증 코드 오류！"});
        public static final int SECURITY_CODE_INVALID = register(32013, new String[]{"Security code invalid!", "安全码错误！", "보안 코드 오류！"});
        /**
         * The Korean slot is empty, so language 2 yields "" for this code.
         */
        public static final int ACCOUNT_ABNORMAL = register(32100, new String[]{"Sorry, your account is abnormal!", "您的用户状态异常！", ""});
        public static final int STATUS_INVALID = register(32101, new String[]{"Sorry, the status is invalid!", "状态异常!", "비정상 상태!"});
        public static final int PASSWORD_INCORRECT_RETRY = register(33001, new String[]{"Password incorrect, please check password and retry!", "密码错误，请确认并重试！", "비밀번호가 틀립니다,검사하고 다시 하세요！"});
        public static final int PASSWORD_RESET_FIRST = register(33002, new String[]{"Please do password-forgotten flow before!", "若需要找回密码，请首先开始找回密码流程！", "비밀번호 찾으려면 절차를 따라 하세요！"});
        public static final int TARGET_TOO_MANY = register(34000, new String[]{"arget too many!", "目标对象太多！", "목표가 너무 많습니다!"});
        public static final int OAUTH_ERROR = register(40000, new String[]{"OAuth error", "授权错误！", "권한부여가 틀립니다！"});
        public static final int OAUTH_TOKEN_NOT_EXIST = register(40001, new String[]{"Oauth token not exist, retry later.", "授权Token不存在，请获取重试！", "권한부여하는 Token없습니다，다시하세요！"});
        public static final int OAUTH_TOKEN_INVALID = register(40002, new String[]{"Oauth token invalid, retry later.", "授权Token无效，请重新获取重试！", "권한부여하는Token무효입니다，다시하세요！"});
        public static final int OPERATION_OVER_LIMIT = register(51000, new String[]{"Operation out of limit, please operate check and retry later.", "操作超出限制，请核对稍后重试！", "작업이 한도를 초과했습니다. 나중에 다시 확인하고 다시 시도하십시오!"});
        public static final int REQUEST_TOO_FREQUENT = register(51010, new String[]{"Request is too frequent, please try again later.", "请求太频繁了，请稍后重试！", "요청이 너무 잦습니다. 나중에 다시 시도하십시오."});
        public static final int RESOURCE_OVER_LIMIT = register(51011, new String[]{"Operation out of resource limit, please check.", "资源超限，请检查！", "리소스가 한계를 벗어났습니다. 확인하십시오."});
        public static final int RESOURCE_EXPIRED = register(51020, new String[]{"Resource is out of date.", "资源已过期！", "리소스가 만료되었습니다。"});
        public static final int OPERATION_NOT_SUPPORTED = register(52010, new String[]{"Resource is out of date.", "操作暂不支持！", "리소스가 만료되었습니다。"});
        public static final int SYSTEM_INTERNAL_ERROR = register(90000, new String[]{"System internal error!", "系统内部错误", "시스템의 내부오류가 있습니다"});
        public static final int EMAIL_SYSTEM_ERROR = register(90001, new String[]{"Email system error", "邮件系统错误", "메일 시스템이 틀립니다"});
        public static final int MESSAGE_SYSTEM_ERROR = register(90002, new String[]{"Message system error", "消息系统错误", "정보 시스템이 틀립니다"});
        public static final int MYSQL_ERROR = register(91000, new String[]{"Mysql error.", "数据库错误！", "데이터 베이스가 틀립니다！"});
        public static final int MYSQL_LOCKED = register(91001, new String[]{"Mysql data is locked.", "数据库访问锁定！", "데이터 베이스의 방문을 잠겨져 있습니다！"});
        public static final int MONGODB_ERROR = register(92000, new String[]{"MongoDB error", "Mongo DB 错误！", "Mongo DB 틀립니다！"});
        public static final int REDIS_ERROR = register(93000, new String[]{"Redis error.", "Redis 错误！", "Redis틀립니다！"});
        public static final int BINARY_SERVER_ERROR = register(98000, new String[]{"Binary server error!", "二进制服务错误！", "이진법이 틀립니다！"});
        public static final int OTHER_ERROR = register(99999, new String[]{"Other error.", "其他错误！", "다른 오류！"});
    }

    /**
     * Uses six-digit codes in the 231xxx to 233xxx and 281xxx to 282xxx bands. These do not
     * overlap the five-digit ServiceErrors codes.
     */
    public static class NetworkServiceErrors {
        public static final int NETWORK_ID_NOT_EXIST = register(231001, new String[]{"Network ID not exist.", "网络ID不存在，请重试！", "ID가 없습니다,다시하세요！"});
        public static final int NETWORK_ID_ALREADY_EXIST = register(231002, new String[]{"Network ID already exist.", "网络ID已经存在，请重试！", "ID가 이미 존재했으니 다시하세요！"});
        public static final int USER_ID_NOT_FOUND = register(231003, new String[]{"User ID not found.", "用户ID不存在！", "사용자의 ID가 없습니다！"});
        public static final int USER_ID_ALREADY_EXIST = register(231004, new String[]{"User ID already exist.", "用户ID已经存在！", "사용자의ID가 이미 있습니다！"});
        public static final int SHARE_NOT_EXIST = register(231005, new String[]{"Share not exist.", "网络分享不存在，请重新设置！", "네트워크 공유가 없습니다.다시 설치하세요！"});
        public static final int DEVICE_NOT_FOUND = register(231006, new String[]{"Device not found.", "设备不存在！", "장치가 없습니다！"});
        public static final int GROUP_NOT_FOUND = register(231007, new String[]{"Group not found.", "群组不存在！", "그룹이 없습니다！"});
        public static final int LAN_NOT_FOUND = register(231008, new String[]{"Lan not found.", "局域网络不存在！", "네트워크가 없습니다！"});
        public static final int DEVICE_NOT_ONLINE = register(231009, new String[]{"Device not online now.", "设备未上线！", "장치가 등록되지 않습니다！"});
        public static final int ROUTE_INFO_NOT_FOUND = register(231010, new String[]{"Route info not found.", "路由信息不存在", "라우팅정보가 없습니다!]"});
        /**
         * Code 232001 has the same texts as ResourceErrors.NO_ACCESS_PERMISSION and
         * GroupErrors.NO_ACCESS_PERMISSION but is a separate map entry.
         */
        public static final int ACCESS_NOT_AUTHORIZED = register(232001, new String[]{"No access permission", "访问未授权！", "방문권한이 없습니다！"});
        public static final int PASSWORD_INCORRECT = register(233001, new String[]{"Password incorrect.", "访问密码错误！", "비밀번호 틀립니다！"});
        public static final int TRANSACTION_NOT_SUPPORTED = register(281001, new String[]{"Transaction is not supported(uri not found).", "事务不支持，请考虑升级程序！", "지원하지 않습니다！업그레이드 하세요!"});
        public static final int TRANSACTION_CONFIG_NOT_FOUND = register(281002, new String[]{"Transaction config not found.", "事务配置不存在，请检查重试！", "배치가 없습니다,검사하고 다시하세요！"});
        public static final int TRANSACTION_CONFIG_ALREADY_EXIST = register(281003, new String[]{"Transaction config already exist.", "事务配置已经存在！", "배치가 이미 있습니다！"});
        public static final int SHORT_ID_ALREADY_EXIST = register(281004, new String[]{"Short ID already exist!", "短ID已经存在", "짧은ID가 이미 있습니다 "});
        public static final int TRANSACTION_REPLACE_NOT_SUPPORTED = register(282002, new String[]{"Transaction not support REPLACE method.", "事务不支持 REPLACE 方法！", "REPLACE 방법을 지원하지 않습니다！"});
    }

    /**
     * Codes fall in the 331xxx and 332xxx bands.
     */
    public static class ResourceErrors {
        public static final int RESOURCE_NOT_FOUND = register(331001, new String[]{"Resource not found.", "资源不存在！", "자원이 없습니다！"});
        public static final int APP_CONFIG_NOT_EXIST = register(331002, new String[]{"App config not exist.", "App配置信息不存在！", "App 배치정보가 없습니다！"});
        public static final int APP_NETWORK_CONFIG_NOT_EXIST = register(331003, new String[]{"App network config not exist.", "App网络配置信息不存在！", "App 네트워크의 배치정보가 없습니다！"});
        public static final int NO_ACCESS_PERMISSION = register(332001, new String[]{"No access permission.", "无访问授权！", "방문권한이 없습니다！"});
    }

    /**
     * Codes fall in the 531xxx and 532xxx bands. Field names such as NO_ACCESS_PERMISSION repeat
     * across classes, so the enclosing class decides which code is meant.
     */
    public static class GroupErrors {
        public static final int GROUP_NOT_EXIST = register(531001, new String[]{"Group not exist.", "群组不存在！", "그룹이 없습니다！"});
        public static final int GROUP_ALREADY_EXIST = register(531002, new String[]{"Group already exist.", "群组已经存在！", "그룹이 이미 있습니다！"});
        public static final int USER_NOT_FOUND = register(531003, new String[]{"User not found", "用户不存在！", "사용자가 없습니다！"});
        public static final int USER_ALREADY_EXIST = register(531004, new String[]{"User already exist.", "用户已经存在！", "사용자가 이미 있습니다！"});
        public static final int NO_ACCESS_PERMISSION = register(532001, new String[]{"No access permission.", "无访问授权！", "방문권한이 없습니다！"});
        public static final int BIND_NETWORK_FAILED = register(532002, new String[]{"Bind failed between group and network.", "群组与网络绑定错误", "그룹은 네트워크와 연동실패합니다"});
        public static final int GROUP_OWNER_CANNOT_QUIT = register(532003, new String[]{"Owner of group cannot quit, please transfer to others or dismiss it.", "创建者不能退出群组，请先转让关系，或者撤销群组！", "만든 사람은 그룹에서 탈퇴하면 안됩니다.우선 관계를 양도하고 혹은 그룹을 취소하세요！"});
    }

    /**
     * The nested classes below are instantiated in the static block. Their entries join
     * MESSAGES when ErrorMessages itself is initialized.
     */
    public static class SdkErrors{
        /**
         * Uses negative codes from -1 to -9, which cannot collide with any other code registered
         * here because all the others are zero or positive. The third slot mostly repeats English
         * text, so language 2 returns English for these codes.
         */
        public static class ConnectionErrors {
            public static final int INTERNET_UNREACHABLE = register(-1, new String[]{"Internet is unreachable!", "无法联网!", "Internet is unreachable!"});
            public static final int UNKNOWN = register(-2, new String[]{"Unknown", "未知原因，联网失败！", "Unknown"});
            public static final int SERVER_DATA_FORMAT_ERROR = register(-3, new String[]{"The data format returned by the server is wrong！", "服务器返回数据格式不正确！", "The data format returned by the server is not wrong！"});
            public static final int IO_ERROR = register(-4, new String[]{"IO error!", "IO 错误！", "IO error!"});
            public static final int FORMAT_ERROR = register(-5, new String[]{"Format error!", "格式错误！", "Format error!"});
            public static final int SERVER_DATA_ERROR = register(-6, new String[]{"Thr data return fro server is wrong!", "服务器返回数据错误!", "Thr data return fro server is wrong!"});
            /**
             * Codes -6, -7 and -8 share identical texts in all three slots, so a caller that needs
             * to tell them apart must keep the code.
             */
            public static final int SERVER_DATA_ERROR_2 = register(-7, new String[]{"Thr data return fro server is wrong!", "服务器返回数据错误!", "Thr data return fro server is wrong!"});
            public static final int SERVER_DATA_ERROR_3 = register(-8, new String[]{"Thr data return fro server is wrong!", "服务器返回数据错误!", "Thr data return fro server is wrong!"});
            public static final int LOCAL_PARAMETER_ERROR = register(-9, new String[]{"Local parameter handling error!", "本地参数处理错误!", "Local parameter handling error!"});
        }


        public static class GeneralErrors {
            /**
             * This field aliases 0 instead of registering it again. A second register(0, ...)
             * would print the duplicate stack trace and replace the ServiceErrors messages for 0.
             * Reading ServiceErrors.SUCCESS initializes ServiceErrors if the static block has not
             * done so yet.
             */
            public static final int SUCCESS = ServiceErrors.SUCCESS;
            /**
             * Codes 101 to 111 run consecutively and sit above the TransactionErrors range of 1 to
             * 12.
             */
            public static final int TIMEOUT = register(101, new String[]{"Timeout.", "超时啦！", "Timeout."});
            public static final int PARAMETERS_ERROR = register(102, new String[]{"Parameters error!", "参数错误!", "Parameters error!"});
            public static final int ERROR_OCCURRED = register(103, new String[]{"Error occur!", "发生错误啦!", "Error occur!"});
            public static final int ILLEGAL_OPERATION = register(104, new String[]{"Illega operation!", "非法操作!", "Illegal operation!"});
            public static final int OPERATION_NOT_SUPPORTED = register(105, new String[]{"Operation not support!", "操作不支持！", "Operation not support!"});
            public static final int OPERATION_TARGET_NOT_EXIST = register(106, new String[]{"Operation target does not exist!", "操作对象存在！", "Operation target does not exist"});
            public static final int SYSTEM_BUSY = register(107, new String[]{"System is busy", "系统繁忙", "System is busy"});
            public static final int PARTIAL_OPERATION_FAILED = register(108, new String[]{"Partial operation failed", "部分操作失败", "Partial operation failed"});
            public static final int PARTIAL_OPERATION_TIMEOUT = register(109, new String[]{"Partial operation timed out", "部分操作超时", "Partial operation timed out"});
            public static final int OPERATION_FAILED = register(110, new String[]{"Operation failed", "操作失败", "Operation failed"});
            public static final int OPERATION_REJECTED = register(111, new String[]{"Operation was rejected!", "操作被拒绝!", "Operation was rejected!"});
        }

        public static class TransactionErrors {
            /**
             * Aliases 0 for the same reason as GeneralErrors.SUCCESS, which keeps a single map
             * entry for success.
             */
            public static final int SUCCESS = ServiceErrors.SUCCESS;
            /**
             * Codes 1 to 12 run consecutively, and the set ends with 193. None of them meets the
             * 101 to 111 GeneralErrors band or the five-digit ServiceErrors codes.
             */
            public static final int TRANSACTION_TIMEOUT = register(1, new String[]{"Transaction timeout!", "事务处理超时！", "Transaction timeout!"});
            public static final int TRANSACTION_ERROR = register(2, new String[]{"Transaction error!", "事务处理错误!", "Transaction error!"});
            public static final int TRANSACTION_REJECTED = register(3, new String[]{"Transaction was rejected!", "事务被拒绝!", "Transaction was rejected!"});
            public static final int PARAMETERS_ERROR = register(4, new String[]{"Parameters error", "参数错误！", "Parameters error"});
            public static final int TRANSACTION_FAILED = register(5, new String[]{"Transaction failed", "事务处理失败！", "Transaction failed!"});
            public static final int TRANSACTION_QUEUE_FULL = register(6, new String[]{"Transaction queue ifs full!", "事务队列已满！", "Transaction queue ifs full!"});
            public static final int TRANSACTION_TARGET_NOT_EXIST = register(7, new String[]{"Transaction target do not exists!", "事务对象不存在!", "Transaction target do not exists!"});
            public static final int TRANSACTION_TARGET_EXISTS = register(8, new String[]{"Transaction target already exists!", "事务对象已存在", "Transaction target already exists!"});
            public static final int PERMISSION_DENIED = register(9, new String[]{"Permission denied!", "无操作权限!", "Permission denied!"});
            public static final int TRANSACTION_NO_RESPONSE = register(10, new String[]{"Transaction target do not response!", "操作对象无响应！", "Transaction target do not response!"});
            public static final int TRANSACTION_NOT_SUPPORTED = register(11, new String[]{"Transaction is not supported!", "暂不支持此事务!", "Transaction is not supported!"});
            public static final int NETWORK_NULL = register(12, new String[]{"Network is null!", "网络为空！", "Network is null!"});
            /**
             * 193 breaks the consecutive run. It still lies outside every other range here, so
             * registering it prints no duplicate trace.
             */
            public static final int DEVICE_RESPONSE_ERROR = register(193, new String[]{"Device response error!", "设备响应失败!", "Device response error!"});
        }
    }
}
