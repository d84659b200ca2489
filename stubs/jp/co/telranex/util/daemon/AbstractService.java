package jp.co.telranex.util.daemon;

/**
 * Stand-in for the maker's daemon: holds a service's name and status.
 */
public abstract class AbstractService implements IService {

	/**
	 * サービス名
	 */
	String name;

	/**
	 * ステータス
	 */
	volatile Status status = Status.WAIT;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return this.status;
	}

	@Override
	public String toString() {
		return "name=[" + this.name + "] status=[" + this.status + "]";
	}
}
