/*
 * Mutable settings bean holding identity and display strings, order thresholds, address and area
 * lists, and a run of feature switches, all read and written through plain getters and setters
 * with no validation or cross-field checks. Fields differ in how they start: those with an
 * initializer start at false, true or 0, while the rest, including situacao, habilitarPizza, both
 * Double thresholds, both lists and fatorConversao, start null until set. Callers that unbox a
 * Boolean or Integer getter, or iterate a list getter, must allow for null on the uninitialized
 * ones.
 */
package br.com.beldavel.mobdelivery.model;

import java.io.Serializable;
import java.util.List;

public class Estabelecimento implements Serializable {

    /**
     * Null until set by the one-argument constructor or setId; it is the only field either
     * constructor touches.
     */
    private Long id;
    private String nomeFantasia;
    private String nomeRazao;
    private String cnpj;
    private String imagem;
    /**
     * situacao and habilitarPizza have no initializer, so unlike the switches below they are null,
     * not false, on a fresh instance, and an unboxing check such as if (getSituacao()) would throw
     * NullPointerException.
     */
    private Boolean situacao;
    private Boolean habilitarPizza;
    private String sobre;
    private String previsaoEntrega;
    /**
     * Both thresholds are boxed Double with no default, so null marks an unset value distinct from
     * 0.0; valorMinimoTeleGratuita sits next to habilitarValorMinimoTeleGratuita, which starts
     * false, but no code here ties the two together.
     */
    private Double valorMinimo;
    private Double valorMinimoTeleGratuita;
    private Boolean habilitarValorMinimoTeleGratuita = false;
    /**
     * Lists are stored and returned as given, with no copy and no lazy empty list, so getEnderecos
     * and getAreasEntrega return null until set and expose the caller's own list afterwards.
     */
    private List<Endereco> enderecos;
    /**
     * deliveryAtivo and habilitarPagamentoOnline are the only switches that start true; every
     * other initialized switch starts false.
     */
    private Boolean deliveryAtivo  = true;
    private List<AreaEntrega> areasEntrega;
    /**
     * Primitive boolean, so it is never null; its accessor is getCadastrarAreasEntrega rather than
     * an is-prefixed name.
     */
    private boolean cadastrarAreasEntrega = false;
    private FatorConversao fatorConversao;
    private boolean moduloFidelizacaoAtivo = false;
    /**
     * The Integer limits pontuacaoMaximaPorDia, diasValidadePontuacao and
     * percentualMaxDescontoPontuacao start at 0 rather than null, yet their setters accept null
     * and nothing here checks sign or range.
     */
    private Integer pontuacaoMaximaPorDia = 0;
    private boolean cadastroImagemProdutoAtivo = false;
    private Integer diasValidadePontuacao = 0;
    private boolean descontoPorPontuacaoHabilitado = false;
    private Integer percentualMaxDescontoPontuacao = 0;
    private boolean pushAlteracaoStatusPedidoHabilitado = false;
    private Boolean retiradaPremiosNoPedido = false;
    /**
     * These boxed switches start false, or true for habilitarPagamentoOnline, but their setters
     * take Boolean and accept null, which the matching getter would then return.
     */
    private Boolean habilitarVerificacaoNumero = false;
    private Boolean habilitarCupons = false;
    private Boolean habilitarPagamentoOnline = true;
    private Boolean habilitarPagamentoPix = false;
    private Boolean habilitarModuloBairros = false;

    /**
     * Leaves every field at its declared default, so the uninitialized ones stay null.
     */
    public Estabelecimento() {}

    /**
     * Builds an instance carrying only the id; all other fields keep the same defaults as with the
     * no-argument constructor.
     */
    public Estabelecimento(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public String getNomeRazao() {
        return nomeRazao;
    }

    public void setNomeRazao(String nomeRazao) {
        this.nomeRazao = nomeRazao;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public Boolean getSituacao() {
        return situacao;
    }

    public void setSituacao(Boolean situacao) {
        this.situacao = situacao;
    }

    public Boolean getHabilitarPizza() {
        return habilitarPizza;
    }

    public void setHabilitarPizza(Boolean habilitarPizza) {
        this.habilitarPizza = habilitarPizza;
    }

    public String getSobre() {
        return sobre;
    }

    public void setSobre(String sobre) {
        this.sobre = sobre;
    }

    public String getPrevisaoEntrega() {
        return previsaoEntrega;
    }

    public void setPrevisaoEntrega(String previsaoEntrega) {
        this.previsaoEntrega = previsaoEntrega;
    }

    public Double getValorMinimo() {
        return valorMinimo;
    }

    public void setValorMinimo(Double valorMinimo) {
        this.valorMinimo = valorMinimo;
    }

    public Double getValorMinimoTeleGratuita() {
        return valorMinimoTeleGratuita;
    }

    public void setValorMinimoTeleGratuita(Double valorMinimoTeleGratuita) {
        this.valorMinimoTeleGratuita = valorMinimoTeleGratuita;
    }

    public Boolean getHabilitarValorMinimoTeleGratuita() {
        return habilitarValorMinimoTeleGratuita;
    }

    public void setHabilitarValorMinimoTeleGratuita(Boolean habilitarValorMinimoTeleGratuita) {
        this.habilitarValorMinimoTeleGratuita = habilitarValorMinimoTeleGratuita;
    }

    public List<Endereco> getEnderecos() {
        return enderecos;
    }

    public void setEnderecos(List<Endereco> enderecos) {
        this.enderecos = enderecos;
    }

    public Boolean getDeliveryAtivo() {
        return deliveryAtivo;
    }

    public void setDeliveryAtivo(Boolean deliveryAtivo) {
        this.deliveryAtivo = deliveryAtivo;
    }

    public List<AreaEntrega> getAreasEntrega() {
        return areasEntrega;
    }

    public void setAreasEntrega(List<AreaEntrega> areasEntrega) {
        this.areasEntrega = areasEntrega;
    }

    public boolean getCadastrarAreasEntrega() {
        return cadastrarAreasEntrega;
    }

    public void setCadastrarAreasEntrega(boolean cadastrarAreasEntrega) {
        this.cadastrarAreasEntrega = cadastrarAreasEntrega;
    }

    public FatorConversao getFatorConversao() {
        return fatorConversao;
    }

    public void setFatorConversao(FatorConversao fatorConversao) {
        this.fatorConversao = fatorConversao;
    }

    public boolean isModuloFidelizacaoAtivo() {
        return moduloFidelizacaoAtivo;
    }

    public void setModuloFidelizacaoAtivo(boolean moduloFidelizacaoAtivo) {
        this.moduloFidelizacaoAtivo = moduloFidelizacaoAtivo;
    }

    public Integer getPontuacaoMaximaPorDia() {
        return pontuacaoMaximaPorDia;
    }

    public void setPontuacaoMaximaPorDia(Integer pontuacaoMaximaPorDia) {
        this.pontuacaoMaximaPorDia = pontuacaoMaximaPorDia;
    }

    public boolean isCadastroImagemProdutoAtivo() {
        return cadastroImagemProdutoAtivo;
    }

    public void setCadastroImagemProdutoAtivo(boolean cadastroImagemProdutoAtivo) {
        this.cadastroImagemProdutoAtivo = cadastroImagemProdutoAtivo;
    }

    public Integer getDiasValidadePontuacao() {
        return diasValidadePontuacao;
    }

    public void setDiasValidadePontuacao(Integer diasValidadePontuacao) {
        this.diasValidadePontuacao = diasValidadePontuacao;
    }

    public boolean isDescontoPorPontuacaoHabilitado() {
        return descontoPorPontuacaoHabilitado;
    }

    public void setDescontoPorPontuacaoHabilitado(boolean descontoPorPontuacaoHabilitado) {
        this.descontoPorPontuacaoHabilitado = descontoPorPontuacaoHabilitado;
    }

    public Integer getPercentualMaxDescontoPontuacao() {
        return percentualMaxDescontoPontuacao;
    }

    public void setPercentualMaxDescontoPontuacao(Integer percentualMaxDescontoPontuacao) {
        this.percentualMaxDescontoPontuacao = percentualMaxDescontoPontuacao;
    }

    public boolean isPushAlteracaoStatusPedidoHabilitado() {
        return pushAlteracaoStatusPedidoHabilitado;
    }

    public void setPushAlteracaoStatusPedidoHabilitado(boolean pushAlteracaoStatusPedidoHabilitado) {
        this.pushAlteracaoStatusPedidoHabilitado = pushAlteracaoStatusPedidoHabilitado;
    }

    /**
     * The field is a Boolean but its getter and setter use primitive boolean; the false
     * initializer and the primitive setter keep it non-null within this class, so the unboxing
     * here does not fail.
     */
    public boolean isRetiradaPremiosNoPedido() {
        return retiradaPremiosNoPedido;
    }

    public void setRetiradaPremiosNoPedido(boolean retiradaPremiosNoPedido) {
        this.retiradaPremiosNoPedido = retiradaPremiosNoPedido;
    }

	public Boolean getHabilitarVerificacaoNumero() {
		return habilitarVerificacaoNumero;
	}

	public void setHabilitarVerificacaoNumero(Boolean habilitarVerificacaoNumero) {
		this.habilitarVerificacaoNumero = habilitarVerificacaoNumero;
	}

	public Boolean getHabilitarCupons() {
		return habilitarCupons;
	}

	public void setHabilitarCupons(Boolean habilitarCupons) {
		this.habilitarCupons = habilitarCupons;
	}

	public Boolean getHabilitarPagamentoOnline() {
		return habilitarPagamentoOnline;
	}

	public void setHabilitarPagamentoOnline(Boolean habilitarPagamentoOnline) {
		this.habilitarPagamentoOnline = habilitarPagamentoOnline;
	}

	public Boolean getHabilitarPagamentoPix() {
		return habilitarPagamentoPix;
	}

	public void setHabilitarPagamentoPix(Boolean habilitarPagamentoPix) {
		this.habilitarPagamentoPix = habilitarPagamentoPix;
	}

	public Boolean getHabilitarModuloBairros() {
		return habilitarModuloBairros;
	}

	public void setHabilitarModuloBairros(Boolean habilitarModuloBairros) {
		this.habilitarModuloBairros = habilitarModuloBairros;
	}
}
