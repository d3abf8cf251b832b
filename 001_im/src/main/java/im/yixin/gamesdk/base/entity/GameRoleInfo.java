package im.yixin.gamesdk.base.entity;

/**
 * 游戏角色信息，用于角色上报
 */
public class GameRoleInfo {

    /**
     * 游戏角色ID
     */
    public String gameRoleId;
    /**
     * 游戏角色名
     */
    public String gameRoleName;
    /**
     * 角色等级
     */
    public String gameRoleLevel;
    /**
     * 服务器ID
     */
    public String serverId;
    /**
     * 服务器名称
     */
    public String serverName;
    /**
     * VIP等级
     */
    public String vipLevel;
    /**
     * 游戏内虚拟币余额
     */
    public String gameBalance;
    /**
     * 经验值
     */
    public String experience;
    /**
     * 帮派ID
     */
    public String partyId;
    /**
     * 帮派名字
     */
    public String partyName;
    /**
     * 角色性别
     */
    public String roleGender;
    /**
     * 角色战力
     */
    public String rolePower;
    /**
     * 角色在帮派中的职位ID
     */
    public String partyRoleId;
    /**
     * 角色在帮派中的职位名
     */
    public String partyRoleName;
    /**
     * 角色职业ID
     */
    public String professionId;
    /**
     * 角色职业名
     */
    public String profession;
    /**
     * 角色创建时间(Unix时间戳)
     */
    public long roleCreateTime;
    /**
     * 角色等级变化时间(Unix时间戳)
     */
    public long roleLevelUpTime;
}
