package br.com.beldavel.mobdelivery.webservice.model;

/**
 * pageNumber (from 1) and limit stay null, and out of the JSON, when the list is not paged.
 */
public class FiltroUsuarioEstabelecimento {

	private Long idUsuario;
	private Long idEstabelecimento;
	/**
	 * Boxed Integers so an unpaged request can leave them null; an int would always send 0.
	 */
	private Integer pageNumber;
	private Integer limit;

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public void setIdEstabelecimento(Long idEstabelecimento) {
		this.idEstabelecimento = idEstabelecimento;
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}
}
