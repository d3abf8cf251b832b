package im.yixin.gamesdk.intef;

/**
 * 签名方式
 */
public interface ISignAdapter {
}
